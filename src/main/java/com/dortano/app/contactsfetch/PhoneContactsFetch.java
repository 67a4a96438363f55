/*
 * Copies the device's contacts into the local table tbl_local_contacts from a Runnable. run opens
 * a DatabaseConnection and calls FetchContactDetails, which first calls deleteAddressBook, then
 * queries every contact and, for each one, its data rows, keeping the mobile number, given and
 * family names, email and postcode. Each contact becomes one row inserted with
 * replace-on-conflict. A failure stops the fetch at that contact and sets cancelRun. The helpers
 * strip characters from phone strings or remove duplicates from comma-separated lists.
 */
package com.dortano.app.contactsfetch;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.Utilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PhoneContactsFetch implements Runnable {
    /**
     * volatile so that a write from another thread is seen here; it is set to true when the fetch
     * fails.
     */
    public volatile boolean cancelRun = false;
    Activity thisActivity;
    ContactLoadingListener loadingListener;
    DatabaseConnection dbConnect;
    String id = "";
    String name = "";
    String fromProfile = "";

    public PhoneContactsFetch(Activity activity) {
        thisActivity = activity;
    }

    public PhoneContactsFetch(Activity activity, ContactLoadingListener listener) {
        thisActivity = activity;
        loadingListener = listener;
    }

    public PhoneContactsFetch(Activity activity, String profile) {
        fromProfile = profile;
        thisActivity = activity;
    }

    @Override
    public void run() {
        Utilities.printE("Contacts fetch started");
        dbConnect = new DatabaseConnection(thisActivity);
        FetchContactDetails();
        Utilities.printE("Call recursive==>");
    }

    public boolean requestCancelRun(boolean in) {
        cancelRun = in;
        return true;
    }

    /**
     * Needs the READ_CONTACTS permission; without it the query throws and the catch ends the
     * fetch. Rows inserted before any failure stay in the table.
     */
    void FetchContactDetails() {

        Cursor contacts = null;
        Cursor contactData = null;
        try {
            dbConnect.deleteAddressBook();
            contacts = thisActivity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            Utilities.print("get count==>" + contacts.getCount());

            ContentValues contentValues = new ContentValues();

            while (contacts.moveToNext()) {
                String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));

                // One extra query per contact, filtered by that contact's id.
                contactData = thisActivity.getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "='" + contactId + "'", null, null);

                String firstName = "";
                String lastName = "";
                String phoneNumber = "";
                String postcode = "";
                String email = "";

                if (contactData != null) {
                    // Each kind keeps the last matching row, so a contact with two mobile numbers
                    // stores the one read second.
                    while (contactData.moveToNext()) {
                        String mimeType = contactData.getString(contactData.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        switch (mimeType) {
                            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                // Only numbers typed as mobile are kept; a contact with only home
                                // or work numbers keeps phoneNumber as "".
                                if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == contactData.getInt(contactData.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                                    phoneNumber = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }
                                break;
                            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                firstName = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                lastName = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                break;
                            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                email = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                                postcode = contactData.getString(contactData.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                break;
                        }
                    }

                    contactData.close();
                }

                // Values are written once per contact, after its data rows, so a contact with no
                // rows stores empty fields rather than the previous contact's. GIVEN_NAME may be
                // null and is stored as is. A null FAMILY_NAME is stored as "".
                contentValues.put("firstname", firstName);
                if(lastName != null) {
                    contentValues.put("lastname", lastName);
                    Utilities.print("lastname IF");
                } else {
                    contentValues.put("lastname", "");
                    Utilities.print("lastname ELSE");
                }
                // A null NUMBER in a mobile row makes replaceAll throw, which ends the whole fetch
                // through the catch.
                contentValues.put("phonenumber", removeSpecialChars(phoneNumber));
                contentValues.put("email", email);
                contentValues.put("postcode", postcode);

                Utilities.print("contact read ==>" + contactId);

                // CONFLICT_REPLACE deletes any existing row that clashes with this one on a unique
                // key and inserts this one in its place.
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_local_contacts", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            contacts.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Marks the run as cancelled; the error itself is only printed.
            requestCancelRun(true);
        } finally {
            // A failure part-way skips the closes above; closing again is harmless.
            if (contactData != null) contactData.close();
            if (contacts != null) contacts.close();
        }

    }

    /**
     * \W removes everything except letters, digits and underscore: "+1 (555) 010-9999" becomes
     * "15550109999".
     */
    String removeSpecialChars(String str) {
        return str.replaceAll("\\W", "");
    }

    /**
     * Splits on commas, keeps each distinct item once and joins them again. HashSet order is
     * unspecified, so "b,a,b" may return "a,b" or "b,a". Empty input returns "", but input made
     * only of commas splits to no items and substring(1, 0) throws.
     */
    String removeDuplicates(String str) {
        String items[] = str.split(",");
        Set<String> uniqueItems = new HashSet<String>();
        for (int i = 0; i < items.length; i++) {
            uniqueItems.add(items[i]);
        }
        Iterator<String> it = uniqueItems.iterator();
        String result = "";
        while (it.hasNext()) {
            result += "," + it.next();
        }
        // substring drops the leading comma that the loop adds before every item.
        return result.substring(1, result.length());
    }

    /**
     * Strips every non-digit from each item before removing duplicates, so "555-0100, 5550100"
     * collapses to "5550100". Ordering and the all-commas case behave as in removeDuplicates.
     */
    String removeDuplicatesAndSpecialChars(String str) {
        String items[] = str.split(",");
        Set<String> phoneNumberSet = new HashSet<String>();

        for (int i = 0; i < items.length; i++) {
            phoneNumberSet.add(items[i].replaceAll("[^0-9]", ""));
        }
        Iterator<String> itr = phoneNumberSet.iterator();
        String result = "";
        while (itr.hasNext()) {
            result += "," + itr.next();
        }
        return result.substring(1, result.length());
    }

}
