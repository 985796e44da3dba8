// Stand-in for ShareSDK's OnekeyShare share sheet: show(Context) opens the system ACTION_SEND
// chooser (text/plain) with the title as subject and "text url" as text. The other settings are
// ignored.
package sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSilent(boolean silent) {
    }

    public void setMusicUrl(String musicUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlatform(String platform) {
    }

    /**
     * ShareSDK's OnekeyShare opens its own grid of platforms and shares through their SDKs; here
     * any app from Android's chooser gets subject and text.
     */
    public void show(Context context) {
        String link = url != null ? url : titleUrl;
        String body = text == null ? "" : text;
        if (link != null && link.length() > 0) {
            body = body + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
