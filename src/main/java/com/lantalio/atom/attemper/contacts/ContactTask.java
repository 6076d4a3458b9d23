package com.lantalio.atom.attemper.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;

import com.lantalio.atom.attemper.Config;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.Ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录上传：有READ_CONTACTS权限且有联系人时才发送
 */
public class ContactTask {

    public void run(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<Map<String, String>> contacts = readContacts(context);
        if (contacts.isEmpty()) {
            return;
        }
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("contacts", contacts);
        HotdogConductor conductor = new HotdogConductor();
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_CONTACTS, JsonUtils.toJsonString(body));
        ChiefGuard.getInstance().addTask(context, conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }

    private List<Map<String, String>> readContacts(Context context) {
        List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                Map<String, String> contact = new HashMap<String, String>();
                contact.put("name", cursor.getString(0));
                contact.put("number", cursor.getString(1));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
