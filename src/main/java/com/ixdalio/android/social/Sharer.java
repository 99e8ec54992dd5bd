/*
 * Shares a URL or text through Android send intents, either to one chosen social network or
 * through a dialog that lists every activity accepting plain-text ACTION_SEND. share() chooses the
 * route. A null network builds the list dialog, Facebook and SMS go to their own helpers, and an
 * installed network receives an explicit intent. Any other network opens its web share URL with
 * ACTION_VIEW. When that web URL is null, share() calls itself with a null network so the user
 * gets the app list instead. The adapter field holds the dialog's list so its click listener can
 * look up the chosen ResolveInfo.
 */
package com.ixdalio.android.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.util.ViewUtil;

import java.util.List;

public class Sharer {

    private static final boolean LOG = false;

    /**
     * Replaced each time the app-list dialog is built. The item click listener reads this field
     * when the click happens, so it resolves positions against the list most recently built by
     * this instance.
     */
    private AppAdapter adapter = null;

    public Sharer() {
    }

    public boolean forceShareApp(SocialNetwork socialNetwork) {
        // True for exactly five networks: Pinterest, Facebook, LinkedIn, Xing and Qzone. The
        // non-short-circuit | gives the same result as || here, because each operand is a plain
        // comparison.
        return socialNetwork == SocialNetwork.PINTEREST | socialNetwork == SocialNetwork.FACEBOOK | socialNetwork == SocialNetwork.LINKEDIN | socialNetwork == SocialNetwork.XING | socialNetwork == SocialNetwork.QZONE;
    }

    /**
     * The body prefers text over the URL. With text "hi" and url "u" the body is "hi"; with text
     * "" or null it is "u". fbAppId reaches only the Facebook helper and the web share URL
     * builder.
     */
    public void share(final Activity finalActivity, SocialNetwork socialNetwork, final String url, final String text, String title, final String fbAppId) {
        // Stays false only when a non-null network is not Facebook, not SMS and not installed,
        // which triggers the web fallback at the end.
        boolean actionDone = false;
        final Dialog dialog = new Dialog(finalActivity);
        // A null or empty title falls back to the default title resource for the dialog. The
        // subject below is set whenever the title is non-null, so an empty title still becomes an
        // empty subject.
        if (title != null && !title.equals("")) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(R.string.share_list_dialog_title);
        }

        // no network given: let the user pick a sharing app
        if (socialNetwork == null) {
            ListView listView = new ListView(finalActivity);

            // Used only as a query, so the list holds every activity that can receive plain text
            // via ACTION_SEND.
            Intent prototype = new Intent(Intent.ACTION_SEND, null);
            prototype.setType("text/plain");

            PackageManager pm = finalActivity.getPackageManager();

            // Flags 0 apply no extra filtering. An empty result shows an empty list in the dialog.
            List<ResolveInfo> shareActivities = pm.queryIntentActivities(prototype, 0);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(position);
                    ActivityInfo activity = resolveInfo.activityInfo;

                    // Matched on the activity class name, so any Facebook activity takes the
                    // Facebook route, which sends only the URL and ignores text and title.
                    if (resolveInfo.activityInfo.name.indexOf("com.facebook.") != -1) {
                        shareUrlViaFacebook(finalActivity, url, fbAppId);
                    } else if (resolveInfo.activityInfo.name.indexOf("com.android.mms.") != -1) {
                        // MMS: no subject, share the text, or the url if no text is provided
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, (text != null && text.length() > 0 ? text : url));
                        intent.setComponent(name);
                        parent.getContext().startActivity(intent);
                    } else {
                        // The explicit component sends the intent straight to the activity the
                        // user picked, rather than back to a chooser.
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
                        intent.setType("text/plain");
                        if (title != null) {
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, (text != null && text.length() > 0 ? text : url));
                        intent.setComponent(name);
                        parent.getContext().startActivity(intent);
                    }
                    // Runs after the intent is started, whichever of the three branches ran.
                    dialog.dismiss();
                }
            });

            adapter = new AppAdapter(finalActivity, shareActivities);
            listView.setAdapter(adapter);

            dialog.setContentView(listView);

            dialog.show();
            // Marks the list case as done so the web fallback below is skipped. This also ends the
            // recursive call made from that fallback.
            actionDone = true;

        } else if (socialNetwork == SocialNetwork.FACEBOOK) {
            shareUrlViaFacebook(finalActivity, url, fbAppId);
            actionDone = true;
        } else if (socialNetwork == SocialNetwork.SMS) {
            shareTextViaSMS(finalActivity, text);
            actionDone = true;
        } else if (socialNetwork.isInstalled(finalActivity)) {
            // For an installed network, an explicit intent goes to that network's component.
            // Subject and body follow the same rules as the list branch.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (title != null) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, (text != null && text.length() > 0 ? text : url));
            intent.setComponent(socialNetwork.getComponentName());
            finalActivity.startActivity(intent);
            actionDone = true;
        }

        // app not installed: fall back to the network's web share page, or to the app list
        if (!actionDone) {
            // Reached only with a non-null network that is not installed. The URL builder receives
            // the URL, title, text, a null fourth argument and the app id.
            String shareUrl = socialNetwork.getShareUrl(url, title, text, null, fbAppId);
            if (shareUrl == null) {
                // The network has no web share page, so the user picks from installed apps. The
                // recursive call has a null network, sets actionDone and never recurses again.
                share(finalActivity, null, url, text, title, fbAppId);
            } else {
                // Opens the web share page with ACTION_VIEW and leaves the choice of handler to
                // the system.
                finalActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
            }
        }

    }

    /**
     * Starts exactly one activity. If installed, the SMS network's component gets the text as
     * EXTRA_TEXT; otherwise an sms: URI is viewed.
     */
    public void shareTextViaSMS(Context context, String text) {
        boolean done = false;

        if (SocialNetwork.SMS.isInstalled(context)) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setComponent(SocialNetwork.SMS.getComponentName());
            context.startActivity(intent);
            done = true;
        }

        if (!done) {
            // The sms: URI carries no recipient, and the text travels in the sms_body extra rather
            // than in EXTRA_TEXT.
            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", text);
            context.startActivity(smsIntent);
        }

    }

    /**
     * Starts exactly one activity. When the app is installed, the Facebook app receives only the
     * URL as text; otherwise the Facebook web share URL is built from the URL and app id.
     */
    public void shareUrlViaFacebook(Context context, String url, String appId) {
        Intent facebook;

        if (SocialNetwork.FACEBOOK.isInstalled(context)) {
            facebook = new Intent(android.content.Intent.ACTION_SEND);
            facebook.setType("text/plain");
            facebook.putExtra(android.content.Intent.EXTRA_TEXT, url);
            facebook.setComponent(SocialNetwork.FACEBOOK.getComponentName());
        } else {
            String shareUrlString = SocialNetwork.FACEBOOK.getShareUrl(url, null, null, null, appId);
            facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrlString));
        }

        context.startActivity(facebook);

    }

    /**
     * Adapter over the queried ResolveInfo entries. Each row is an icon with the app label to its
     * right, built in code rather than inflated.
     */
    private static class AppAdapter extends BaseAdapter {

        private List<ResolveInfo> apps;

        public AppAdapter(Context context, List<ResolveInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the adapter never modifies its list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ImageView appIcon;
            TextView label;

            // New rows are built only when there is no recycled view. The recycled branch expects
            // the icon at child 0 and the label at child 1, which is the order they are added
            // here.
            if (convertView == null) {
                int iconWidth = parent.getResources().getDimensionPixelSize(
                        R.dimen.share_list_icon_width);

                int padding = parent.getResources().getDimensionPixelSize(
                        R.dimen.share_list_padding);

                view = new RelativeLayout(parent.getContext());

                // Force height when creation (to make sure that we fill parent width)
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                view.setPadding(padding, padding, padding, padding);

                // The label's RIGHT_OF and ALIGN rules refer to the icon by id, so an id is
                // generated and assigned to the icon before those rules are added.
                int iconId = ViewUtil.generateViewId();
                appIcon = new ImageView(parent.getContext());
                appIcon.setId(iconId);
                appIcon.setLayoutParams(new RelativeLayout.LayoutParams(
                        iconWidth, iconWidth));
                ((RelativeLayout) view).addView(appIcon);

                label = new TextView(parent.getContext());
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Aligning both top and bottom to the icon makes the label exactly as tall as the
                // icon. CENTER_VERTICAL then centres the text against it.
                nameParams.addRule(RelativeLayout.RIGHT_OF, iconId);
                nameParams.addRule(RelativeLayout.ALIGN_TOP, iconId);
                nameParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconId);
                nameParams.leftMargin = padding;
                label.setLayoutParams(nameParams);
                // getDimension already returns pixels, so COMPLEX_UNIT_PX applies that size
                // without scaling it again.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent
                        .getResources()
                        .getDimension(R.dimen.share_list_text));
                label.setGravity(Gravity.CENTER_VERTICAL);
                ((RelativeLayout) view).addView(label);
            } else {
                view = convertView;
                appIcon = (ImageView) ((RelativeLayout) view).getChildAt(0);
                label = (TextView) ((RelativeLayout) view).getChildAt(1);
            }

            // Label and icon are loaded on every bind, for recycled and new rows alike.
            PackageManager pm = parent.getContext().getPackageManager();

            ResolveInfo info = (ResolveInfo) getItem(position);
            CharSequence name = info.loadLabel(pm);

            label.setText(name);
            appIcon.setImageDrawable(info.loadIcon(pm));

            return view;
        }

    }
}
