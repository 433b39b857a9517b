/*
 * Binds one FeedMessage into a list row, reusing a convertView only when it was bound by this
 * holder before. The constructor fills the shared parts (face, display name, type label and time),
 * resets the content view's background and colour, then switches on the message type to one bind
 * method. The type decides which data class message.data is cast to. Each bind method sets the
 * reply line and shows or hides the content container depending on whether its text is empty.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.core.app.AppContext;
import com.evlerio.reader.domain.social.message.CommentMessageData;
import com.evlerio.reader.domain.social.message.FeedMessage;
import com.evlerio.reader.domain.social.message.FollowMessageData;
import com.evlerio.reader.domain.social.message.MessageTypeFormatter;
import com.evlerio.reader.domain.social.message.NoticeMessageData;
import com.evlerio.reader.domain.social.message.PraiseMessageData;
import com.evlerio.reader.domain.social.message.ReplyMessageData;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.DkSmallFaceView;
import com.evlerio.reader.ui.general.ReaderUi;
import com.evlerio.resources.R;

class FeedMessageHolder {
    private final View contentContainer;
    private final TextView contentView;
    private final AppContext host;
    private final View itemView;
    private final FeedMessage message;
    private final TextView replyView;
    private final DkSmallFaceView faceView;

    public FeedMessageHolder(AppContext appContext, FeedMessage message, View convertView, ViewGroup parent) {
        this.host = appContext;
        this.message = message;
        Context context = (Context) appContext;
        // Rows are marked by a FeedMessage tag, set below, so a view of any other kind is never
        // reused and a fresh one is inflated.
        if (convertView != null && (convertView.getTag() instanceof FeedMessage)) {
            this.itemView = convertView;
        } else {
            this.itemView = LayoutInflater.from(context).inflate(R.layout.personal__feed_message_item_view, parent, false);
        }
        this.itemView.setTag(this.message);
        this.faceView = (DkSmallFaceView) this.itemView.findViewById(R.id.personal__feed_message_item_view__face);
        this.faceView.setUser(this.message.getUser());
        DkLabelView pubNameLabel = (DkLabelView) this.itemView.findViewById(R.id.personal__feed_message_item_view__pub_name);
        pubNameLabel.setText(ReaderUi.formatUserName(this.message.getUser().getAliasForDisplay()));
        DkLabelView pubTypeLabel = (DkLabelView) this.itemView.findViewById(R.id.personal__feed_message_item_view__pub_type);
        pubTypeLabel.setText(MessageTypeFormatter.format(context, this.message));
        DkLabelView pubTimeLabel = (DkLabelView) this.itemView.findViewById(R.id.personal__feed_message_item_view__pub_time);
        // The message time is in seconds and formatTime takes milliseconds, so 90 s becomes 90000
        // ms.
        pubTimeLabel.setText(ReaderUi.formatTime(context, this.message.getTimeInSeconds() * 1000L));
        this.replyView = (TextView) this.itemView.findViewById(R.id.personal__feed_message_item_view__reply);
        this.contentContainer = this.itemView.findViewById(R.id.personal__feed_message_item_view__content_container);
        this.contentView = (TextView) this.itemView.findViewById(R.id.personal__feed_message_item_view__content);
        // Background and text colour are set on every bind because a reused row keeps whatever its
        // last message left.
        this.contentView.setBackgroundResource(R.drawable.personal__message_item_view__comment_bg);
        this.contentView.setTextColor(context.getResources().getColor(R.color.general__shared__666666));
        // Only types 5, 10, 17, 18 and 19 are bound, to reply, comment, follow, notice and praise.
        // Every other value, including 6 to 16, throws IllegalArgumentException, so a caller must
        // filter types first.
        switch (this.message.type) {
            case 5:
                bindReply();
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            default:
                throw new IllegalArgumentException();
            case 10:
                bindComment();
                return;
            case 17:
                bindFollow();
                return;
            case 18:
                bindNotice();
                return;
            case 19:
                bindPraise();
                return;
        }
    }

    public View getView() {
        return this.itemView;
    }

    /**
     * message.data must be a ReplyMessageData, which type 5 selects; any other class fails the
     * cast.
     */
    private void bindReply() {
        ReplyMessageData data = (ReplyMessageData) this.message.data;
        this.replyView.setText(data.reply.text);
        this.replyView.setVisibility(View.VISIBLE);
        // The container is set both ways because a reused row may have it hidden from an earlier
        // message.
        if (TextUtils.isEmpty(data.comment.content)) {
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.contentView.setText(data.comment.content);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    private void bindComment() {
        CommentMessageData data = (CommentMessageData) this.message.data;
        this.replyView.setText(data.target.text);
        this.replyView.setVisibility(View.VISIBLE);
        String text = data.comment.text;
        if (TextUtils.isEmpty(text)) {
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.contentView.setText(text);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Notices hide the reply line entirely, unlike the other four bind methods, which all show it.
     */
    private void bindNotice() {
        String text = ((NoticeMessageData) this.message.data).notice.content;
        this.replyView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(text)) {
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.contentView.setText(text);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    private void bindPraise() {
        PraiseMessageData data = (PraiseMessageData) this.message.data;
        this.replyView.setText(data.praise.title);
        this.replyView.setVisibility(View.VISIBLE);
        String text = data.praise.content;
        if (TextUtils.isEmpty(text)) {
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.contentView.setText(text);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }

    private void bindFollow() {
        FollowMessageData data = (FollowMessageData) this.message.data;
        this.replyView.setText(data.follow.title);
        this.replyView.setVisibility(View.VISIBLE);
        String text = data.follow.content;
        if (TextUtils.isEmpty(text)) {
            this.contentContainer.setVisibility(View.GONE);
            return;
        }
        this.contentView.setText(text);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
    }
}
