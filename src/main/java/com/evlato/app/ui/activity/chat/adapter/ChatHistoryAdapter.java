/*
 * Feeds the chat history list, one row per ChatMessage, with two row layouts chosen by the message
 * category (0 uses the question layout, 1 the answer layout). updateData swaps in a new message
 * list and the robot name, and reloads the avatars when asked. getView reuses rows through
 * ViewHolder, renders the text through ResultParser into HTML links, and shows a timestamp only
 * when the minute changes between messages. It also stores an ItemTag on each row's views so that
 * two shared listeners can act on the row: a text tap asks ChatDetailActivity to speak the
 * message, and an avatar tap opens PersonInfoActivity with request code 1.
 */
package com.evlato.app.ui.activity.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.chat.ChatDetailActivity;
import com.evlato.app.ui.activity.chat.PersonInfoActivity;
import com.evlato.app.content.ParseResult;
import com.evlato.app.content.ResultItem;
import com.evlato.app.content.ResultParser;
import com.evlato.db.DatabaseManager;
import com.evlato.info.ChatMessage;
import com.evlato.info.PersonInfo;
import com.evlato.util.ImageLoader;
import com.evlato.util.TimeUtil;
import com.evlato.util.ViewUtils;

import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter {

    private ChatDetailActivity activity;
    private List<ChatMessage> messages;
    private LayoutInflater inflater;

    /**
     * One ItemTag per row is set on both the avatar and the content view, so the two listeners
     * read the same position and person id.
     */
    class ItemTag {
        public int position;
        public long personId;
    }

    private static class ViewHolder {
        TextView contentView;
        ImageView avatarView;
        TextView timeView;
    }

    /**
     * userAvatar comes from the person on message 0, and defaultAvatar from the person with id
     * 100.
     */
    private Drawable userAvatar;
    private Drawable defaultAvatar;

    private String robotName;

    /**
     * Tapping the text asks the activity to read out the message at the tagged position.
     */
    private OnClickListener textClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null
                    && v.getTag() instanceof ItemTag) {
                ItemTag tag = (ItemTag) v.getTag();
                int pos = tag.position;
                activity.speakMessage(v, pos);
            }
        }

    };

    /**
     * The activity is launched from ChatDetailActivity, so its result with request code 1 goes
     * back to that activity.
     */
    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null
                    && v.getTag() instanceof ItemTag) {
                ItemTag tag = (ItemTag) v.getTag();
                long id = tag.personId;
                Intent intent = new Intent(activity, PersonInfoActivity.class);
                intent.putExtra("PersonId", id);
                activity.startActivityForResult(intent, 1);
            }
        }

    };

    public ChatHistoryAdapter(ChatDetailActivity activity) {
        super();
        // This runs before the activity field is set; it uses only DatabaseManager and the
        // application context.
        loadDefaultAvatar();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public synchronized void updateData(List<ChatMessage> lists, boolean refresh,
                                        String robotName) {
        // The first call keeps the caller's list object itself; later calls copy the new entries
        // into that first list.
        if (messages != null) {
            messages.clear();
            messages.addAll(lists);
        } else messages = lists;
        this.robotName = robotName;
        // Both avatars are reloaded only when refresh is true; otherwise the cached drawables
        // stay.
        if (refresh) {
            loadUserAvatar();
            loadDefaultAvatar();
        }
        Log.d("ChatDetailAdapter", "notifyData（）");
    }

    private void loadUserAvatar() {
        // With an empty list the previous userAvatar is left in place.
        if (getCount() > 0) {
            PersonInfo person = getMessage(0).getPerson();
            userAvatar = ImageLoader.loadDrawableOrDefault(person.getCoverUrl(),
                    SpeechApplication.getContext(),
                    person.getProgress());
        }
    }

    private void loadDefaultAvatar() {
        PersonInfo person = DatabaseManager.getInstance().getPerson(
                100L);
        // If person 100 is missing, defaultAvatar keeps its old value, which is null before any
        // successful load.
        if (person != null) {
            defaultAvatar = ImageLoader.loadDrawableOrDefault(
                person.getCoverUrl(),
                SpeechApplication.getContext(),
                person.getProgress());
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (messages != null && messages.size() > 0) {
            count = messages.size();
        }
        Log.d("ChatDetailAdapter", "count=" + count);
        return count;
    }

    public ChatMessage getMessage(int position) {
        // Returns null when the list is null or empty, or when the position is past its end.
        if (messages != null && messages.size() > 0
                && position < messages.size()) {
            return messages.get(position);
        } else
            return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The category is used directly as the view type, so it must be 0 or 1 to match the two
        // types declared below.
        return getMessage(position).getCategory();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        // A new row gets its layout from the type; a recycled row already matches the type,
        // because the list reuses views only within one view type.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.speech_history_question_item, null);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.speech_history_answer_item, null);
            }

            viewHolder.contentView = (TextView) convertView.findViewById(R.id.speech_content);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.speech_time);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.speech_ambassador_id);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        final ChatMessage item = getMessage(position);
        if (item != null) {
            renderMessage(viewHolder.contentView, item.getContent());
            // Row 0 always shows its time. Later rows show it only when TimeUtil.isSameMinute
            // fails for this message's getTime() and the previous one's.
            if (position != 0) {
                ChatMessage previous = getMessage(position - 1);
                long time = previous.getTime();
                boolean sameMinute = TimeUtil.isSameMinute(time, item.getTime());
                if (!sameMinute) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView
                            .setText(TimeUtil.formatTime(activity, item.getTime()));
                } else
                    viewHolder.timeView.setVisibility(View.GONE);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(TimeUtil.formatTime(activity,
                        item.getTime()));
            }
            // Category 1 rows show the user's avatar, loaded lazily if updateData has not loaded
            // it yet; all other rows show person 100's avatar.
            if (item.getCategory() == 1) {
                if (userAvatar == null)
                    loadUserAvatar();
                ViewUtils.setDrawable(viewHolder.avatarView, userAvatar);
            } else {
                ViewUtils.setDrawable(viewHolder.avatarView, defaultAvatar);
            }
            ItemTag tag = new ItemTag();
            // Category 1 rows use the message's person id. Other rows use 100, the
            // same id that supplies the default avatar.
            if (item.getCategory() == 1) {
                tag.personId = item.getPersonId();
                viewHolder.avatarView.setTag(tag);
            } else {
                tag.personId = 100L;
                viewHolder.avatarView.setTag(tag);
            }
            viewHolder.avatarView.setOnClickListener(avatarClickListener);
            // The position is written after the tag is set on the avatar, which still works
            // because both views hold the same object.
            tag.position = position;
            viewHolder.contentView.setTag(tag);
            viewHolder.contentView.setOnClickListener(textClickListener);
        }
        // Returning false leaves the long press unconsumed, so other handling still gets it.
        viewHolder.contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }

        });

        return convertView;
    }

    private void renderMessage(TextView contentView, String message) {
        // Parses the raw message against the robot name; the result code picks the layout: 200000
        // a single link, 302000 and 308000 numbered link lists, and anything else plain text.
        ParseResult result = ResultParser.getInstance().parse(message,
                robotName);
        if (result.code == 200000) {
            contentView
                    .setText(Html
                            .fromHtml(String
                                    .format("<a href= \"%s \"><u>%s </u></a>",
                                            "http://image.baidu.com",
                                            result.text)));
        } else if (result.code == 302000) {
            // Builds, for example with two items, "<P>text</P>1，<a ...>first article</a><br>2，<a
            // ...>second article</a><br>", each link pointing to the item's detailUrl.
            StringBuffer strB = new StringBuffer();
            strB.append(String.format("<P>%s</P>", result.text));
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                strB.append(String.format(
                        "%s<a href= \"%s \"><u>%s </u></a>", (i + 1) + "，",
                        item.detailUrl, item.article));
                strB.append("<br>");
            }
            contentView.setText(Html
                    .fromHtml(strB.toString()));
        } else if (result.code == 308000) {
            StringBuffer strB = new StringBuffer();
            strB.append(String.format("<P>%s</P>", result.text));
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                // Same numbered list as above, but each entry is labelled "用料：" and shows the
                // item's info field instead of its article.
                strB.append(String.format(
                        "%s<a href= \"%s \"><u>%s </u></a>", (i + 1) + "，" + "用料：",
                        item.detailUrl, item.info));
                strB.append("<br>");
            }
            contentView.setText(Html.fromHtml((strB.toString())));
        } else {
            contentView.setText(result.text);
        }
        // The movement method is set on every branch, so links rendered by Html.fromHtml respond
        // to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
