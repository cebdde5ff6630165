/*
 * Fetches a contact list from a signed API endpoint and passes parsed contacts to a
 * KXContactDateLoadListener on the main thread. initlize configures the shared instance with the
 * context, url and listener, after which startGetContactPage or nextPage runs the request on a
 * TaskRunner thread. Each parsed contact is posted to the main looper as its own onGetContactItem
 * call. The final cleanContactList or onError call is posted after them, so the listener sees
 * every item before the completion signal. The boolean passed to those two callbacks is true for
 * startGetContactPage and false for nextPage.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.NameValuePair;
import com.rd.common.ContactInfoFactory;
import com.rd.util.TaskRunner;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseContactHandler {

    private static BaseContactHandler instance;

    /**
     * Gates nextPage: while it is false, nextPage returns false and sends no request.
     */
    private boolean hasMore = false;
    private int page = 0;
    private Context context ;
    private String url;
    KXContactDateLoadListener listener;
    private String guid;
    /**
     * Used only to post runnables onto the main looper; its callback handles no messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });
    public static BaseContactHandler getInstance() {
        if (instance == null) {
            instance = new BaseContactHandler();
        }
        return instance;
    }

    /**
     * Must run before startGetContactPage or nextPage, which read url and listener from these
     * fields.
     */
    public void initlize(Context context ,String url,KXContactDateLoadListener listener){
        this.context = context;
        this.url = url;
        this.listener = listener;
    }


    /**
     * Stores guid for nextPage, posts onStart, then requests the url with the guid as a signed
     * parameter. An empty response and a failed parse both end in onError(true).
     */
    public void startGetContactPage( String guid) {
        this.guid = guid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {

                String responseStr = ApiClient.getSigned(BaseContactHandler.this.url,
                        new NameValuePair("guid", BaseContactHandler.this.guid));

                boolean bsuc = false;
                if (!TextUtils.isEmpty(responseStr)) {
                    bsuc = parseContacts(responseStr, true);
                }
                if (bsuc) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.cleanContactList(true);
                        }
                    });
                } else {
                    Log.e("--BaseContactHandler-->", "onGetPageVideosList network exception!");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(true);
                        }
                    });

                }
            }
        });
    }
    /**
     * Returns true only when the JSON "result" is 1. A null data array, a JSONException or any
     * other result returns false. Array entries that are not objects, or that lack a required
     * field, are skipped. A null listener stops the loop, but the result still decides the return
     * value.
     */
    private boolean parseContacts(String responseStr,final boolean reset) {
        boolean res = false;
        try {
            JsonResponse json = new JsonResponse(responseStr);
            if (json.getInt("result") == 1) {
                JSONArray arrContacts = json.getJSONArray("data");

                if(arrContacts==null){
                    return res;
                }
                int nCount = arrContacts.length();

                for (int i = 0; i < nCount; i++) {
                    if (arrContacts.get(i) instanceof JSONObject) {
                        JSONObject itemObj = arrContacts.getJSONObject(i);
                        final IContactInfo contact =parseContact(itemObj);
                        if(listener==null){
                            break;
                        }
                        if(contact==null){
                            continue;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetContactItem(contact);
                            }
                        });
                    }

                }
            }
            res = json.getInt("result") == 1;
        } catch (JSONException e) {
            Log.e("--BaseContactHandler-->", "jsonAnalysis exception! detail:" + e.getMessage());
        }
        return res;
    }

    /**
     * All five keys (guid, avatar, nickname, info and formattime) must be present. getString
     * throws for any missing one, and the contact is then dropped by returning null.
     */
    private static IContactInfo parseContact(JSONObject json) {
        IContactInfo contact = ContactInfoFactory.createContactInfo();
        try {
            contact.setContactGuid(json.getString("guid"));
            contact.setContactHeadImageUrl(json
                    .getString("avatar"));
            contact.setContactNickName(json
                    .getString("nickname"));
            contact.setContactInfo(json.getString("info"));
            contact.setContactTime(json.getString("formattime"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return contact;
    }
    /**
     * Repeats the request with the stored guid and reports through the same callbacks with false.
     * It returns true as soon as the task is queued, before any result arrives.
     */
    public boolean nextPage() {
        if (!hasMore) {
            return false;
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {

                String responseStr = ApiClient.getSigned(BaseContactHandler.this.url,
                        new NameValuePair("guid", guid));
                boolean bsuc = false;
                if (!TextUtils.isEmpty(responseStr)) {
                    bsuc = parseContacts(responseStr, false);
                }
                if (bsuc) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.cleanContactList(false);
                        }
                    });

                } else {
                    Log.e("--BaseContactHandler-->", "onGetPageVideosList network exception!");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(false);
                        }
                    });

                }
            }
        });
        return true;
    }
}
