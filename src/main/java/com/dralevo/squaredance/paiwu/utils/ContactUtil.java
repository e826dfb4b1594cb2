/*
 * Reads the device address book into lists of PhoneContact, adds new contacts, loads contact
 * photos, finds a contact by number and strips dialling prefixes. getPhoneContacts tries a chain
 * of sources in order: the Contacts table with a phone query per contact, then the phones data
 * URI, then two SIM URIs. Each later source is tried only when the earlier ones produced no
 * entries. The static hasContactid flag records when the chain reached the SIM readers, whose
 * entries carry no contact id. codeArr is loaded once from resources and is read only by
 * removePrefixForPhoneNumber.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.R;
import com.dralevo.squaredance.paiwu.bean.PhoneContact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ContactUtil {

	/**
	 * Starts true and is set to false only when getPhoneOrSimcardContacts falls through to the SIM
	 * readers. Nothing in this class sets it back to true, so it stays false for the rest of the
	 * process.
	 */
	public static boolean hasContactid = true;

	/**
	 * Read once, when the class initialises, from the running MyApplication instance, so that
	 * instance must exist before this class is first touched.
	 */
	private static String[] codeArr = MyApplication.getInstance().getResources().getStringArray(R.array.phonecode);

	/**
	 * Builds one PhoneContact per mobile number, not per person, so a contact with two qualifying
	 * numbers yields two entries that share contactsId and spellings. The result is passed through
	 * ListUtil.removeRepeat and then sorted, which relies on PhoneContact being Comparable.
	 */
	public static ArrayList<PhoneContact> getPhoneContacts() {
		ArrayList<PhoneContact> contactList = new ArrayList<PhoneContact>();

		ContentResolver cr = MyApplication.getInstance().getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			L.d("#######");
			while (cursor.moveToNext()) {
				PhoneContact contact = new PhoneContact();
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				long contactId = cursor.getLong(idColumn);
				contact.contactsId = contactId;

				int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String displayName = cursor.getString(displayNameColumn);

				contact.displayName = displayName;
				// The spellings are computed once here and copied into every extra entry made for
				// the same contact below.
				contact.firstSpell = getFirstSpell(contact.displayName);
				contact.fullSpell = getFullSpell(contact.displayName);

				int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
				int phoneNum = cursor.getInt(phoneColumn);
				ArrayList<String> phoneList = null;
				// HAS_PHONE_NUMBER gates the per-contact query; when it is 0, phoneList stays null
				// and the contact adds nothing to the list.
				if (phoneNum > 0) {
					phoneList = getAllPhone(contactId);
				}
				if (phoneList != null && phoneList.size() != 0) {
					contact.phoneNumber = phoneList.get(0);
					if (Utils.isMobileNumber(contact.phoneNumber)) {
						contactList.add(contact);
					}

					// Numbers after the first become separate entries. For example, three returned
					// numbers give the original contact plus two copies at indices 1 and 2.
					for (int i = 1; i < phoneList.size(); i++) {
						PhoneContact tempContact = new PhoneContact();
						tempContact.contactsId = contactId;
						tempContact.displayName = contact.displayName;
						tempContact.firstSpell = contact.firstSpell;
						tempContact.fullSpell = contact.fullSpell;
						tempContact.phoneNumber = phoneList.get(i);
						contactList.add(tempContact);
					}

				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The fallback sources run only when this first pass added nothing at all.
		if (contactList.size() == 0) {
			getPhoneOrSimcardContacts(contactList);
		}
		ListUtil.removeRepeat(contactList);
		Collections.sort(contactList);
		return contactList;
	}

	/**
	 * Reads SIM rows by column position, with the name at 0 and the number at 1. The entries get
	 * only a number, a name and firstSpell, with no contactsId or fullSpell.
	 */
	private static void getSimContacts(ArrayList<PhoneContact> contactList, Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(uri, null, null, null, null);
		if (phoneCursor != null && phoneCursor.getCount() > 0) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (phoneNumber != null) {
					// Removes dashes and whitespace, so "138-1234 5678" becomes "13812345678"
					// before the mobile-number check.
					phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s*", "");
				}
				if (Utils.isMobileNumber(phoneNumber)) {
					String contactName = phoneCursor.getString(0);
					PhoneContact contact = new PhoneContact();
					contact.phoneNumber = phoneNumber;
					contact.displayName = contactName;
					contact.firstSpell = getFirstSpell(contact.displayName);
					contactList.add(contact);
				}
			}
		}
		if (phoneCursor != null) {
			phoneCursor.close();
		}
	}

	/**
	 * Appends to the caller's list. The phones data URI is tried first; if it yields nothing,
	 * hasContactid is cleared and the SIM URIs are read.
	 */
	private static void getPhoneOrSimcardContacts(ArrayList<PhoneContact> contactList) {
		ContentResolver cr = MyApplication.getInstance().getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// The order of this projection sets the indices used below: 0 is the name, 1 is the number
		// and 2 is the raw contact id.
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		try {
			Cursor cursor = cr.query(uri, projection, null, null, null);
			int coutn = cursor.getCount();
			if (cursor != null && coutn > 0) {
				while (cursor.moveToNext()) {
					PhoneContact contact = new PhoneContact();
					String number = cursor.getString(1);
					if (number != null) {
						number = number.replaceAll("-", "").replaceAll("\\s*", "");
					}
					if (Utils.isMobileNumber(number)) {
						contact.phoneNumber = number;
						// contactsId here holds the RAW_CONTACT_ID value from column 2, not the
						// Contacts _ID stored by getPhoneContacts.
						contact.contactsId = cursor.getLong(2);
						contact.displayName = cursor.getString(0);
						contact.firstSpell = getFirstSpell(contact.displayName);
						contactList.add(contact);
					}

				}
			}
			cursor.close();
		} catch (Exception e) {
			L.d("getPhoneContacts exception:" + e.getMessage());
		}
		try {
			if (contactList.size() == 0) {
				hasContactid = false;
				getSimContacts(contactList, MyApplication.getInstance(), Uri.parse("content://icc/adn"));
				if (contactList.size() == 0) {
					getSimContacts(contactList, MyApplication.getInstance(), Uri.parse("content://sim/adn"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts an empty raw contact to obtain its id, then adds three data rows for name, mobile
	 * number and email. It returns true only if every step finished without throwing; rows
	 * inserted before a failure are left in place.
	 */
	public static boolean addContact(Context context, String name, String tel, String email) {
		ContentValues values = new ContentValues();
		boolean hasInsert = false;
		try {
			// ContentUris.parseId takes the trailing id of the new row's URI, and all three data
			// rows are linked to it through RAW_CONTACT_ID.
			Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawcontactId = ContentUris.parseId(rawContactUri);

			// 向data表插入姓名数据
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactId);
			values.put(ContactsContract.RawContacts.Entity.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

			// 向data表插入电话号码
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactId);
			values.put(ContactsContract.RawContacts.Entity.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

			// 向data表插入email
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactId);
			values.put(ContactsContract.RawContacts.Entity.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Email.DATA1, email);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

			hasInsert = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasInsert;
	}

	/**
	 * Returns "#" when PinyinUtil throws; getFullSpell below follows the same rule.
	 */
	private static String getFirstSpell(String cn) {
		String firstSpell = "#";
		try {
			firstSpell = PinyinUtil.getPY(cn);
		} catch (Exception e) {

		}
		return firstSpell;
	}

	private static String getFullSpell(String cn) {
		String fullSpell = "#";
		try {
			fullSpell = PinyinUtil.getPingYin(cn);
		} catch (Exception e) {

		}
		return fullSpell;
	}

	/**
	 * Returns null when the query gives no cursor or no rows. It returns an empty list when rows
	 * exist but none pass the mobile check, which is why getPhoneContacts tests for both null and
	 * size 0.
	 */
	public static ArrayList<String> getAllPhone(long contactId) {
		ArrayList<String> phoneNums = null;
		ContentResolver cr = MyApplication.getInstance().getContentResolver();
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
				null, null);
		if (phones != null) {
			int phonesCount = phones.getCount();
			if (phonesCount > 0) {
				phoneNums = new ArrayList<String>();
				while (phones.moveToNext()) {
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s*", "");
					if (Utils.isMobileNumber(phoneNumber)) {
						phoneNums.add(phoneNumber);
					}

				}
			}
			phones.close();
		}
		return phoneNums;
	}

	/**
	 * 读取通讯录用户头像，
	 * 
	 * @param contactid
	 *            对应通讯录用户contactid
	 * @param photoSize
	 *            需要显示的头像大小
	 */
	public static Bitmap getContactPhoto(long contactid, int photoSize, ContentResolver resolver, int roundPx) {
		// Decodes in two passes. The first reads only the bounds to choose inSampleSize; the
		// stream is then reopened because the first decode has consumed it.
		Bitmap bitmap = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
			if (input != null) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, option);
				int width = option.outWidth;
				int height = option.outHeight;
				input.close();
				if (width > 0 && height > 0) {
					// Integer division gives the scale. For example, a 400x300 photo with
					// photoSize 100 gives wScale 4 and hScale 3, so sampleSize becomes 4. Equal
					// scales such as 2 and 2, or a scale of 0 on the smaller side, keep sampleSize
					// at 1.
					int wScale = width / photoSize;
					int hScale = height / photoSize;
					int sampleSize = 1;
					if (wScale > hScale && hScale >= 1) {
						sampleSize = wScale;
					} else if (hScale > wScale && wScale >= 1) {
						sampleSize = hScale;
					}
					option.inJustDecodeBounds = false;
					option.inSampleSize = sampleSize;
					input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
					bitmap = BitmapFactory.decodeStream(input, null, option);
					input.close();
				}
			}
		} catch (Exception ex) {
			L.d("getContactPhoto ex:" + ex);
		}catch (Error er){
			L.d("getContactPhoto er:" + er);
		}
		// Corners are rounded only when a bitmap was decoded and roundPx is positive.
		if (bitmap != null && roundPx > 0) {
			bitmap = BitmapUtils.getRoundCornerBitmap(bitmap, roundPx);
		}
		return bitmap;
	}

	/**
	 * Looks the number up through the phone filter URI and fills the result from the first
	 * matching row only. It returns null for an empty number, when there is no match, or on any
	 * exception.
	 */
	public static PhoneContact getContactByPhoneNumber(Context context, String phoneNumber) {
		PhoneContact phoneContact = null;
		try {
			if (!TextUtils.isEmpty(phoneNumber)) {
				Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				Cursor cursor = context.getContentResolver().query(uri, null, "mimetype = 'vnd.android.cursor.item/phone_v2'", null, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						phoneContact = new PhoneContact();
						phoneContact.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneContact.contactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						phoneContact.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						phoneContact.firstSpell = getFirstSpell(phoneContact.displayName);
						phoneContact.fullSpell = getFullSpell(phoneContact.displayName);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {

		}
		return phoneContact;
	}

	/**
	 * Every "+" becomes "00", then each code is tested in array order against the number as
	 * already shortened. Several prefixes can therefore be removed one after another. Empty input
	 * is returned unchanged.
	 */
	public static String removePrefixForPhoneNumber(String phoneNumber) {

		L.d("移除前:" + phoneNumber);
		if (!StringUtil.isEmpty(phoneNumber)) {
			phoneNumber = phoneNumber.replace("+", "00");
			for (String code : codeArr) {
				if (phoneNumber.startsWith(code)) {
					phoneNumber = phoneNumber.substring(code.length());
				}
			}
			L.d("移除后:" + phoneNumber);
		}
		return phoneNumber;
	}
}
