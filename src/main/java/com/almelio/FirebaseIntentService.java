/*
 * Turns incoming Firebase data messages into an in-app broadcast and a custom-layout status-bar
 * notification. onMessageReceived pulls the payload text out of the data map and hands the same
 * string first to broadcastMessage, then to showNotification. showNotification unescapes and
 * URL-decodes the text and splits it on "^" into fields for a "Chat" or "alert" payload. It then
 * posts a notification whose tap opens Chat, Home_Listing or the app's store page. Parsing and
 * posting failures are caught and logged, so a bad payload shows a partial notification or none
 * and never ends the service.
 */
package com.almelio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.almelio.Chat.Chat;

import java.net.URLDecoder;
import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;

public class FirebaseIntentService extends FirebaseMessagingService {

    private static final String TAG = FirebaseIntentService.class.getSimpleName();
    /**
     * Sends the message with Java escapes resolved but not URL-decoded, so receivers get "%20" or
     * "+" as they arrived.
     */
    static void broadcastMessage(Context context, String message) {
        Intent resultintent = null;
        message=StringEscapeUtils.unescapeJava(message);
        resultintent = new Intent("com.almelio.DISPLAY_MESSAGE");
        // Limiting the broadcast to this app's package keeps other installed apps from receiving
        // the "DISPLAY_MESSAGE" action.
        resultintent.setPackage(context.getPackageName());
        resultintent.putExtra("message", message);
        context.sendBroadcast(resultintent);

    }
    /**
     * The message is a "^"-separated record whose first field picks the type, and the parsed
     * fields become extras on the tap intent.
     */
    private static void showNotification(Context context, String msg) {
        String newMsg = null;
        String type=null;
        // commons-lang returns null for null input, which the check below turns into an early
        // return.
        String notifyMessage = StringEscapeUtils.unescapeJava(msg);
        try {
            // URLDecoder turns "+" into a space and "%xx" into bytes, and throws
            // IllegalArgumentException on a malformed escape such as a lone "%".
            notifyMessage = URLDecoder.decode(notifyMessage,"UTF-8");
        } catch (Exception e) {
            // keep the unescaped text if it cannot be decoded
        }
        if(notifyMessage==null){
            return;
        }
        // Only the first "^" is used here, to split off the type; with no "^" at all, type stays
        // null and the whole text becomes the notification.
        int index = notifyMessage.indexOf("^");
        long when = System.currentTimeMillis();
        int id = new Random().nextInt();
        String uid = null;
        String adImage = null;
        String user_email = null;
        String user_Image = null;
        String UserDisplayName = null;
        String item= null;
        String user1 = null ;
        String name1 =null;
        String lat=null;
        String longt=null;
        String type_buyer_seller_str =null;
        String ad_title_str=null;
        String ad_price_str=null;
        String ad_currency_str=null;

        String message=null;
        if(index != -1){
            String type_msg = null;
           // Each field is read by taking text up to the next "^" and then dropping through it.
           // When a separator is missing, indexOf gives -1 and substring throws, so fields already
           // read are kept and the rest stay null.
           try{
               type_msg = notifyMessage.substring(0,index);
               // The expected layout is
               // Chat^uid^adImage^email^userImage^displayName^user1^message^buyerSeller^title^price^currency,
               // for example "Chat^345^a.jpg^x@y^u.jpg^Ann^u1^Hi^buyer^Bike^50^USD".
               if(type_msg.equals("Chat")){
                   String str_1 =  notifyMessage.substring(index+1, notifyMessage.length());
                   int index_1 = str_1.indexOf("^");
                    uid = str_1.substring(0,index_1);
                   int index_2 = str_1.indexOf("^")+1;
                    String str_2 = str_1.substring(index_2 ,str_1.length());
                   adImage = str_2.substring(0,str_2.indexOf("^"));
                   int index_3 = str_2.indexOf("^")+1;
                   String str_3 = str_2.substring(index_3 ,str_2.length());
                   user_email = str_3.substring(0,str_3.indexOf("^"));
                   int index_4 = str_3.indexOf("^")+1;
                   String str_4 = str_3.substring(index_4 ,str_3.length());
                   user_Image = str_4.substring(0,str_4.indexOf("^"));
                   int index_5 = str_4.indexOf("^")+1;
                   String str_5 = str_4.substring(index_5 ,str_4.length());
                   UserDisplayName = str_5.substring(0,str_5.indexOf("^"));
                   int index_6 = str_5.indexOf("^")+1;
                   String str_6 = str_5.substring(index_6 ,str_5.length());
                   user1 = str_6.substring(0,str_6.indexOf("^"));
                   int index_7 = str_6.indexOf("^")+1;
                   String str_7 = str_6.substring(index_7 ,str_6.length());
                   message = str_7.substring(0,str_7.indexOf("^"));
                   int index_8 = str_7.indexOf("^")+1;
                   String str_8 = str_7.substring(index_8 ,str_7.length());
                   type_buyer_seller_str = str_8.substring(0,str_8.indexOf("^"));
                   int index_9 = str_8.indexOf("^")+1;
                   String str_9 = str_8.substring(index_9 ,str_8.length());
                   ad_title_str = str_9.substring(0,str_9.indexOf("^"));
                   int index_10 = str_9.indexOf("^")+1;
                   String str_10 = str_9.substring(index_10 ,str_9.length());
                   ad_price_str = str_10.substring(0, str_10.indexOf("^"));
                   int index_11 = str_10.indexOf("^")+1;
                   String str_11 = str_10.substring(index_11 ,str_10.length());
                   // The currency field takes everything left, so any further "^" stays inside it.
                   ad_currency_str = str_11.substring(0, str_11.length());
               }
               else if (type_msg.equals("alert"))
               {
                   // The expected layout is alert^name1^item^lat^long^, and the trailing "^" after
                   // the longitude is required for it to be read.
                   String str_9 = notifyMessage.substring(index+1, notifyMessage.length());
                   int index_1 = str_9.indexOf("^");
                    name1 = str_9.substring(0,index_1);
                   int index_2 = str_9.indexOf("^")+1;
                   String str_2 = str_9.substring(index_2 ,str_9.length());
                    item = str_2.substring(0,str_2.indexOf("^"));
                   int index_3 = str_2.indexOf("^")+1;
                   String str_3 = str_2.substring(index_3 ,str_2.length());
                   // the alert's item also serves as the notification id
                   uid = item;
                    lat = str_3.substring(0,str_3.indexOf("^"));
                   int index_4 = str_3.indexOf("^")+1;
                   String str_4 = str_3.substring(index_4 ,str_3.length());
                   int index_5 = str_4.indexOf("^")+1;
                  longt = str_4.substring(0,str_4.indexOf("^"));

               }
           }catch (Exception e){

           }
            // type is set even if field parsing threw, because type_msg was assigned before any
            // field was read.
            type = type_msg;
        }

        try{

            // If no message field was parsed (alert, unknown type, a failed parse or no "^"), the
            // full decoded text is displayed.
            if(  ( message==null || message.equals("") ) ){
                message = notifyMessage;
            }
        }catch (NullPointerException e ){
            e.printStackTrace();
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =null;

        // From Android O on, a notification must name a channel, so the channel is created before
        // the builder that uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("fcm_default_channel",
                    "fcm_default_channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
           mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, "fcm_default_channel");
        } else {
            mBuilder = new NotificationCompat.Builder(context);

        }
            mBuilder.setSmallIcon(R.drawable.nearme_logo);

        try{

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            // The match is case-insensitive and anywhere in the text, but "." does not cross line
            // breaks, so the phrase must sit on one line.
            boolean matches = notifyMessage.matches("(?i:.*play store.*)");
            if(matches){
                contentView.setTextViewText(R.id.notification_text, notifyMessage);
                mBuilder.setContent(contentView);
                Intent intent_1 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent_1.setData(Uri.parse("market://details?id=" + "com.almelio"));
                } catch (Exception e) {
                    intent_1.setData(Uri.parse("https" +
                            "://play.google.com/store/apps/details?id=" + "com.almelio"));
                }
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 1, intent_1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setColor(0xffffffff)
                        .setAutoCancel(true);
                // Store notifications always use id 1, so each one replaces the previous id-1
                // notification.
                mNotificationManager.notify(1 , mBuilder.build());


            }
            else {
                // The text was already URL-decoded above, so it is shown as it is.
                newMsg = message;
                contentView.setTextViewText(R.id.notification_text, newMsg);
                mBuilder.setContent(contentView);
                Intent intent = null;
                try {
                    // When type is null, equals throws a NullPointerException that is caught
                    // below, and intent stays null.
                    if(type.equals("Chat")){
                        intent = new Intent(context, Chat.class);
                        intent.putExtra("nurl",  type);
                        intent.putExtra("msg",  newMsg);
                        intent.putExtra("adid",  uid);
                        intent.putExtra("AdImage", adImage );
                        intent.putExtra("user_email", user_email);
                        intent.putExtra("user_Image", user_Image);
                        intent.putExtra("UserDisplayName", UserDisplayName);
                        intent.putExtra("user1", user1);
                        intent.putExtra("from_Notification", true);
                        intent.putExtra("from_deeplinking", false);
                        intent.putExtra("type_buyer_seller", type_buyer_seller_str);
                        intent.putExtra("ad_title", ad_title_str);
                        intent.putExtra("ad_price", ad_price_str);
                        intent.putExtra("ad_currency", ad_currency_str);
                    }else if(type.equals("alert")) {
                        intent = new Intent(context, Home_Listing.class);
                        intent.putExtra("item", item);
                        intent.putExtra("name1", name1);
                        intent.putExtra("lat", lat);
                        intent.putExtra("long", longt);
                    }
                }
                catch (NoSuchFieldError e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a uid, id 1 is used and the tap action is attached only when an intent
                // was built.
                if(uid == null){
                    if(intent != null){
                        mBuilder.setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    }
                    mBuilder.setColor(0xffffffff)
                            .setAutoCancel(true);
                    mNotificationManager.notify(1 , mBuilder.build());
                }else {
                    // uid serves as both request code and notification id, so "345" gives one
                    // notification per ad that later messages replace. A non-numeric uid makes
                    // parseInt throw; the outer catch logs it and nothing is posted.
                    mBuilder.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(uid), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                            .setColor(0xffffffff)
                            .setAutoCancel(true);
                    mNotificationManager.notify(Integer.parseInt(uid) , mBuilder.build());
                }

            }
        }catch(Exception e){
            e.printStackTrace();
            Log.i("tagerror",e.toString());
        }



    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e("startmessage", "From: " + remoteMessage.toString());
            if (remoteMessage == null)
                return;
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            }
            // The data map's toString has the form "{key=value}", so this assumes a single entry.
            String str = remoteMessage.getData().toString();
            int index = str.indexOf("=");
            // Everything after the first "=" is kept, minus the closing brace, so
            // "{message=Chat^345^...}" yields "Chat^345^...".
            String message = str.substring(index + 1, str.length() - 1);
            Log.e("message", "Data: " + message);


            try {
                // The broadcast goes out first, so listeners still get the text even if building
                // the notification fails.
                broadcastMessage(getApplicationContext(), message);
                showNotification(getApplicationContext(), message );


            } catch (Exception e) {
                Log.i("tagerror",e.toString());
            }
        }catch (Exception e){
            Log.i("maintagerror",e.toString());
        }
    }

}
