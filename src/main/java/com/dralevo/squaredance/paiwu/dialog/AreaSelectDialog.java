/*
 * Three linked wheels let the user pick a province, a city within it and a district within that
 * city, all read from a JSON object passed to the constructor. onCreate loads the province array,
 * then updateCity and updateDistrict rebuild the lower wheels from the nested arrays at the
 * wheels' current indices. mProvince and mCity hold the names last loaded, so a rebuild is skipped
 * when the selection is unchanged. Scroll flags hold back district reloads while the city wheel is
 * moving, and the reload happens when scrolling ends. The confirm button passes the three selected
 * entities, with null for a missing city or district.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.AreaEntity;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.UIUtil;
import com.dralevo.view.wheel.OnWheelChangedListener;
import com.dralevo.view.wheel.OnWheelClickedListener;
import com.dralevo.view.wheel.OnWheelScrollListener;
import com.dralevo.view.wheel.WheelView;
import com.dralevo.view.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三级联动
 */
public class AreaSelectDialog extends Dialog {
    private Button btn_cancel;
    private Button btn_sure;
    /**
     * Bound in onCreate; the listeners and update methods dereference these, so they are only
     * usable after the dialog is created.
     */
    private WheelView wv_province, wv_city, wv_district;

    /**
     * Each list parallels its wheel's adapter, and the wheel's current index indexes into it;
     * cityList and districtList become null when their JSON level cannot be read.
     */
    private ArrayList<AreaEntity> provinceList;
    private ArrayList<AreaEntity> cityList;
    private ArrayList<AreaEntity> districtList;

    private AreaWheelAdapter adapterProvince, adapterCity, adapterDistrict;
    /**
     * Set by AddressScrollListener between the start and finish of a scroll on the matching wheel.
     */
    boolean provinceScrolling, cityScrolling, districtScrolling;
    private LinearLayout ll_container;
    /**
     * Names of the province and city whose children are currently loaded, compared by updateCity
     * and updateDistrict to skip redundant rebuilds.
     */
    private String mProvince, mCity, mDistrict;

    private AddressSelectListener addressSelectListener;

    AddressScrollListener addressScrollListener;
    AddressChangedListener addressChangedListener;
    AddressClickListener addressClickListener;

    // 所有适配器共用的条目高度，首次创建条目时测量
    int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Keeps the first inflated item, the one whose height was measured.
     */
    View itemView = null;

    /**
     * Expects a province array whose entries carry pname, pid and a city array; each city carries
     * cname, cid and a district array of dname/did objects.
     */
    public AreaSelectDialog(Context context, AddressSelectListener addressSelectListener, JSONObject jsonAreas) {
        super(context, R.style.translucentDialog);
        this.jsonArea = jsonAreas;
        this.addressSelectListener = addressSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_select);
        addressChangedListener = new AddressChangedListener();
        addressScrollListener = new AddressScrollListener();
        addressClickListener = new AddressClickListener();
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        btn_sure.setOnClickListener(buttonClickListener);
        btn_cancel.setOnClickListener(buttonClickListener);
        wv_province = (WheelView) findViewById(R.id.wv_province);
        wv_city = (WheelView) findViewById(R.id.wv_city);
        wv_district = (WheelView) findViewById(R.id.wv_district);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        // The wheel container is set to half the screen height in pixels.
        ll_container.getLayoutParams().height = UIUtil.getDisplayMetrics(getContext()).heightPixels / 2;
        // The same three listener instances are shared by all wheels, and each one checks which
        // wheel fired.
        wv_city.addChangingListener(addressChangedListener);
        wv_city.addScrollingListener(addressScrollListener);
        wv_city.addClickingListener(addressClickListener);
        wv_province.addChangingListener(addressChangedListener);
        wv_province.addScrollingListener(addressScrollListener);
        wv_province.addClickingListener(addressClickListener);
        wv_district.addChangingListener(addressChangedListener);
        wv_district.addScrollingListener(addressScrollListener);
        wv_district.addClickingListener(addressClickListener);
        try {
            provinceList = new ArrayList<AreaEntity>();
            JSONArray jsonProvince = jsonArea.getJSONArray(KEY_PROVINCE);
            int count = jsonProvince.length();

            for (int i = 0; i < count; i++) {
                // An entry missing pname or pid is skipped and the loop continues.
                try {
                    JSONObject jsonObject = jsonProvince.getJSONObject(i);
                    provinceList.add(new AreaEntity(jsonObject.getString(KEY_PNAME), jsonObject.getString(KEY_PID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d("provinceList:" + provinceList);
            adapterProvince = new AreaWheelAdapter(provinceList);
            wv_province.setViewAdapter(adapterProvince);
            wv_province.setCurrentItem(0);
        } catch (Exception e) {
            L.d("Exception:" + e);
        }
        // Order matters: updateDistrict reads cityList, so cities must be loaded first.
        updateCity();
        updateDistrict();
    }

    public static String KEY_PROVINCE = "province";
    public static String KEY_CITY = "city";
    public static String KEY_DISTRICT = "district";
    public static String KEY_PNAME = "pname";
    public static String KEY_PID = "pid";
    public static String KEY_CNAME = "cname";
    public static String KEY_CID = "cid";
    public static String KEY_DNAME = "dname";
    public static String KEY_DID = "did";

    /**
     * Rebuilds the city wheel for the selected province and resets it to index 0. On the first
     * call mProvince is null, so the name check fails and the list is built. Any failure, such as
     * a missing city array, sets cityList to null and installs an empty adapter, so the wheel
     * shows no items.
     */
    private synchronized void updateCity() {

        try {
            String province = provinceList.get(wv_province.getCurrentItem()).name;
            if (province.equals(mProvince)) {
                return;
            }
            mProvince = province;
            // Clearing mCity forces the next updateDistrict to rebuild, even if the new province's
            // selected city has the same name as the old one.
            mCity = null;

            // The JSON is walked by wheel index, not by name, so JSON order must match the order
            // provinceList was built in.
            JSONArray jsonCitys = jsonArea.getJSONArray(KEY_PROVINCE).getJSONObject(wv_province.getCurrentItem()).getJSONArray(KEY_CITY);
            int count = jsonCitys.length();
            cityList = new ArrayList<AreaEntity>();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject jsonObject = jsonCitys.getJSONObject(i);
                    cityList.add(new AreaEntity(jsonObject.getString(KEY_CNAME), jsonObject.getString(KEY_CID)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            L.d("cityList:" + cityList);
            adapterCity = new AreaWheelAdapter(cityList);
            wv_city.setViewAdapter(adapterCity);
            wv_city.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
            cityList = null;
            adapterCity = new AreaWheelAdapter(cityList);
            wv_city.setViewAdapter(adapterCity);
        }
    }

    /**
     * Rebuilds districts for the selected province and city, then resets the district wheel to
     * index 0. It skips the rebuild when both names match the cached ones. If cityList is null or
     * the district array is missing, the catch path installs an empty district adapter.
     */
    private synchronized void updateDistrict() {
        try {
            String province = provinceList.get(wv_province.getCurrentItem()).name;
            String city = cityList.get(wv_city.getCurrentItem()).name;
            // After updateCity has set mProvince, the province test usually passes and the city
            // name decides; a cleared mCity makes the test fail.
            if (province.equals(mProvince) && city.equals(mCity)) {
                return;
            }
            mCity = city;

            JSONArray jsonDistricts = jsonArea.getJSONArray(KEY_PROVINCE).getJSONObject(wv_province.getCurrentItem()).getJSONArray(KEY_CITY).getJSONObject(wv_city.getCurrentItem()).getJSONArray(KEY_DISTRICT);
            int count = jsonDistricts.length();

            districtList = new ArrayList<AreaEntity>();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject jsonObject = jsonDistricts.getJSONObject(i);
                    districtList.add(new AreaEntity(jsonObject.getString(KEY_DNAME), jsonObject.getString(KEY_DID)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapterDistrict = new AreaWheelAdapter(districtList);
            wv_district.setViewAdapter(adapterDistrict);
            wv_district.setCurrentItem(0);
        } catch (Exception e) {
            districtList = null;
            adapterDistrict = new AreaWheelAdapter(districtList);
            wv_district.setViewAdapter(adapterDistrict);
        }
    }


    /**
     * Only the city wheel reacts to value changes, and only when no city scroll is in progress;
     * province changes are handled when scrolling finishes.
     */
    class AddressChangedListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == wv_city && !cityScrolling) {
                //城市发生变化时，地区需要变更，滚动时不处理这个变化事件
                updateDistrict();
            }

        }

    }

    class AddressScrollListener implements OnWheelScrollListener {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            if (wheel == wv_province) {
                provinceScrolling = true;
            } else if (wheel == wv_city) {
                cityScrolling = true;
            }

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // A province change is applied only when its scroll stops; updateCity runs first so
            // updateDistrict sees the new cityList.
            if (wheel == wv_province) {
                provinceScrolling = false;
                //省份改变时，城市及地区都需要变更
                updateCity();
                updateDistrict();
            } else if (wheel == wv_city) {
                cityScrolling = false;
                updateDistrict();
            }
        }
    }

    class AddressClickListener implements OnWheelClickedListener {
        @Override
        public void onItemClicked(WheelView wheel, int itemIndex) {
            // Tapping an item animates the wheel to that item.
            wheel.setCurrentItem(itemIndex, true);
        }
    }


    public interface AddressSelectListener {
        void onSelected(AreaEntity province, AreaEntity city, AreaEntity district);
    }

    /**
     * 适配器
     */
    private class AreaWheelAdapter extends AbstractWheelAdapter {
        private List<AreaEntity> datas = null;

        public AreaWheelAdapter() {
            super();
        }

        public AreaWheelAdapter(List<AreaEntity> datas) {
            super();
            this.datas = datas;
        }

        public List<AreaEntity> getDatas() {
            return datas;
        }

        public void setDatas(List<AreaEntity> datas) {
            this.datas = datas;
        }

        @Override
        public int getItemsCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = null;
            // An index outside the list returns null.
            if (index >= 0 && index < getItemsCount()) {
                if (convertView == null) {
                    LinearLayout.LayoutParams params = null;
                    // itemHeight starts as WRAP_CONTENT, which is negative, so only the first new
                    // item is measured; later new items reuse the stored height.
                    if (itemHeight < 0) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.wheel_textview, null);
                        convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        UIUtil.measureView(convertView);
                        itemHeight = convertView.getMeasuredHeight();
                        itemView = convertView;
                    } else {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.wheel_textview, null);
                    }
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    convertView.setLayoutParams(params);
                }
                // Recycled views keep their existing params and only receive new text.
                tv = (TextView) convertView;
                String name = datas.get(index).name;
                tv.setText(name);
            }
            return tv;
        }
    }

    private JSONObject jsonArea;

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == btn_sure) {
                dismiss();
                if (addressSelectListener != null) {
                    AreaEntity province = provinceList.get(wv_province.getCurrentItem());

                    // City and district are reported only when their list exists and the wheel
                    // index falls inside it; otherwise null is passed.
                    AreaEntity city = null;
                    if (cityList != null && cityList.size() > 0 && cityList.size() > wv_city.getCurrentItem()) {
                        city = cityList.get(wv_city.getCurrentItem());
                    }


                    AreaEntity district = null;
                    if (districtList != null && districtList.size() > 0 && districtList.size() > wv_district.getCurrentItem()) {
                        district = districtList.get(wv_district.getCurrentItem());
                    }

                    addressSelectListener.onSelected(province, city, district);
                }
            } else if (v == btn_cancel) {
                dismiss();
            }

        }
    }

}
