/*
 * Passes team name and image changes through to MainMessageListDao, changing neither the arguments
 * nor the order of the calls.
 */
package com.dralevo.squaredance.paiwu.utils;

import com.dralevo.squaredance.paiwu.dao.MainMessageListDao;

public class MyDBUtil {
    public static void updateTeamName(final String group_id, final String group_name) {
        MainMessageListDao.updateTeamName(group_id, group_name);
    }

    public static void updateTeamImg(final String group_id,final String image_url) {
        MainMessageListDao.updateTeamImge(group_id, image_url);
    }

}
