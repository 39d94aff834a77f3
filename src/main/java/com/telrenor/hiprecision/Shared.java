/*
 * Static, process-wide holder for the signed-in user and cached lists of branches, doctors and
 * topics. Its helpers move the user and service data between memory and SessionStore as Gson JSON.
 * saveUser derives the age from the birth date before storing, restoreUser reads it back, and
 * logout drops the in-memory user and wipes every stored session file.
 */
package com.telrenor.hiprecision;

import android.content.Context;
import android.text.TextUtils;

import com.telrenor.hiprecision.api.model.Branch;
import com.telrenor.hiprecision.api.model.CategorizedServiceData;
import com.telrenor.hiprecision.api.model.Doctor;
import com.telrenor.hiprecision.api.model.NewsContent;
import com.telrenor.hiprecision.api.model.User;
import com.telrenor.hiprecision.utils.LogUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Shared {

    /**
     * Null until saveUser or restoreUser sets it, and null again after logout; BaseMainActivity
     * tests it for null to tell whether someone is signed in.
     */
    public static User user;
    public static ArrayList<Branch> branches = new ArrayList<Branch>();
    public static ArrayList<Doctor> doctors = new ArrayList<Doctor>();
    public static ArrayList<NewsContent> topics = new ArrayList<NewsContent>();

    public static void logout(Context packageContext) {
        Shared.user = null;
        SessionStore.clear(packageContext);
    }

    public static void saveUser(Context packageContext, User user) {

        try {
            Calendar cal = Calendar.getInstance();
            Calendar calToday = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyy");

            cal.setTime(format.parse(user.birthDate));

            // Subtracts a year when this year's birthday hasn't come yet. Calendar.MONTH is
            // zero-based, so a birth on the 20th of May with today the 10th of March, 34 years
            // later, gives 2 < 4, addYear -1 and an age of 33.
            int addYear = 0;
            // Month and day, not day of the year, which shifts after February in leap years.
            if (calToday.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                    || (calToday.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                    && calToday.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
                addYear = -1;
            }

            int yearsApart = calToday.get(Calendar.YEAR)
                    - cal.get(Calendar.YEAR) + addYear;
            user.age = yearsApart;
        } catch (ParseException e) {
            LogUtil.e("Error in parsing. ", e);
        }
        // Runs even when parsing failed, so the user is still stored, with age left as it was.
        Shared.user = user;
        Gson gson = new Gson();
        String json = gson.toJson(Shared.user);
        SessionStore.saveHPUser(packageContext, json);
    }

    public static void restoreUser(Context packageContext) {
        String json = SessionStore.restoreHPUser(packageContext);
        Gson gson = new Gson();
        // With nothing stored, Gson returns null for the null string, so after a logout user
        // becomes null.
        user = gson.fromJson(json, User.class);
    }
    
    public static CategorizedServiceData restoreHPService(Context packageContext) {
        String json = SessionStore.restoreHPServices(packageContext);
        Gson gson = new Gson();
        // An empty instance is returned when nothing is stored, so callers always get a non-null
        // result.
        CategorizedServiceData data = new CategorizedServiceData();
        if(!TextUtils.isEmpty(json))
            data = gson.fromJson(json, CategorizedServiceData.class);

        return data;
    }
}
