/*
 * Binds a list of chat message entities to list rows of three kinds: hint rows rendered from HTML,
 * incoming rows on the left and outgoing rows on the right. getItemViewType keeps the kinds apart,
 * so a recycled view always carries the holder built for its layout. getView rebinds fields on
 * every call. Bound text and avatar views store their row position as the view tag, which the
 * shared onClick and onLongClick read to find the entity. Avatar taps open the sender's profile,
 * taps on .amr text play audio, and long presses go to the registered listener.
 */
package com.vellenia.immeet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.ChatMsgEntity;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.ui.ChatActivity;
import com.vellenia.immeet.ui.UserDetailActivity;

import java.io.File;
import java.util.List;

/**
 * Serves as the single click and long-click listener for all row views instead of creating one
 * listener per row, and takes the row position from each view's tag.
 */
public class ChatMsgViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    /**
     * The caller's list object itself is kept, so changes the caller makes to it show up here once
     * the adapter is notified.
     */
    private List<ChatMsgEntity> coll;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * One player serves the whole adapter, so starting a clip stops whichever clip was playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions manOptions;
    private DisplayImageOptions womanOptions;
    /**
     * May stay null; onLongClick then reports nothing but still consumes the press.
     */
    private ChatItemLongClickListener listener;
    /**
     * Compared with ChatActivity chat-type constants to decide whether incoming rows show the
     * sender name and which enterFriendChat value the profile screen receives.
     */
    private int chatType;

    /**
     * The context must be able to start activities, because onClick calls startActivity on it
     * without a new-task flag.
     */
    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, int chatType) {
        this.context = context;
        this.coll = coll;
        this.chatType = chatType;
        mInflater = LayoutInflater.from(context);

        // ImageLoader must have been given a configuration through init before displayImage works;
        // this adapter only fetches the singleton.
        imageLoader = ImageLoader.getInstance();
        initDisplayImageOptions();
    }

    /**
     * Only one listener is kept; setting another replaces it, and null turns long-press reporting
     * off.
     */
    public void setOnChatItemLongClickListener(ChatItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化头像加载配置方案
     */
    private void initDisplayImageOptions() {
        // This is the fallback set for senders who are neither boy nor girl. All three sets cache
        // in memory and on disk, decode as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888),
        // and round the avatar with a 180 px corner radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.meet_welcome_icon)
                .showImageForEmptyUri(R.drawable.meet_welcome_icon)
                .showImageOnFail(R.drawable.meet_welcome_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
        manOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_man_avatar)
                .showImageForEmptyUri(R.drawable.default_man_avatar)
                .showImageOnFail(R.drawable.default_man_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
        womanOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_woman_avatar)
                .showImageForEmptyUri(R.drawable.default_woman_avatar)
                .showImageOnFail(R.drawable.default_woman_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    /**
     * Positions double as ids, so an id does not stay with its message when items are inserted or
     * removed above it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The value must stay below getViewTypeCount; hint rows have their own type, as their layout differs.
     */
    public int getItemViewType(int position) {
        ChatMsgEntity entity = coll.get(position);

        if (entity.isHintMsg()) {
            // The value 2 follows the two IMsgViewType values 0 and 1, so all three kinds stay
            // distinct.
            return 2;
        } else if (entity.isComingMsg()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }

    }

    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Fields are set again on every call because a reused view still shows the state of the
     * message it last held.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ChatMsgEntity entity = coll.get(position);
        boolean isComMsg = entity.isComingMsg();
        boolean isHintMsg = entity.isHintMsg();
        int sex = entity.getSendersex();

        // Inflating with a null parent means the parent's layout params are not applied to the
        // row's root view.
        if (convertView == null) {
            if (isHintMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_hint_text, null);
                // The hint layout has no status text or progress bar, so those holder fields stay
                // null for hint rows.
                viewHolder = new ViewHolder();
                viewHolder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                viewHolder.tvSendTime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                viewHolder.tvSenderName = (TextView) convertView
                        .findViewById(R.id.tv_username);
                viewHolder.imgAvatar = (ImageView) convertView
                        .findViewById(R.id.img_avatar);
                convertView.setTag(viewHolder);
            } else {
                if (isComMsg) {
                    convertView = mInflater.inflate(
                            R.layout.chatting_item_msg_text_left, null);
                } else {
                    convertView = mInflater.inflate(
                            R.layout.chatting_item_msg_text_right, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.imgAvatar = (ImageView) convertView
                        .findViewById(R.id.img_avatar);
                viewHolder.tvSendTime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                viewHolder.tvSenderName = (TextView) convertView
                        .findViewById(R.id.tv_username);
                viewHolder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                viewHolder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tv_status);
                viewHolder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                // The holder records the direction, but getView picks the layout and bubble from
                // the entity, not from this field.
                viewHolder.isComMsg = isComMsg;
                convertView.setTag(viewHolder);
            }
        } else {
            // The list only passes back a view of the same type as this position, so the stored
            // holder fits the current layout.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isHintMsg) {
            // Renaming the anchor tags makes Html.fromHtml pass them to MyTagHandler instead of
            // building its own link spans; for example <a href=...>x</a> becomes <clicklink
            // href=...>x</clicklink>.
            String hintMsg = entity.getMessage().replace("<a", "<clicklink").replace("</a>", "</clicklink>");

            Spanned spanned =
                    Html.fromHtml(hintMsg, null, new MyTagHandler(context, hintMsg));

            viewHolder.tvContent.setText(spanned);
            // The position tag lets onLongClick report which row was pressed.
            viewHolder.tvContent.setTag(position);
            viewHolder.tvContent.setBackgroundColor(context.getResources().getColor(R.color.gray));
            String senttime = Utils.chatDateStringFromTime(entity.getSenttime());
            viewHolder.tvSendTime.setText(senttime);
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            viewHolder.imgAvatar.setVisibility(View.INVISIBLE);
            viewHolder.tvContent.setClickable(true);
            viewHolder.tvContent.setOnLongClickListener(this);
            // LinkMovementMethod is what lets clickable spans in the text react to taps.
            viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // The timestamp is refreshed by TimestampReceiver and appended as a query string. A
            // new timestamp gives a new URL, which the image loader treats as a different image
            // instead of reusing its cached copy.
            long timestamp = AppContext.getInstance().getTimestamp();
            String url = "http://" + "image.chatapp.example"
                    + "/avatar" + File.separator + entity.getSenderid()
                    + ".jpg" + "!m120x120.jpg?" + timestamp;

            // The sender's sex only chooses the placeholder shown while loading, for an empty URL
            // or on failure; the URL is the same in all three branches.
            if (sex == IMTMeetSexParam.IMT_SEX_BOY_1) {
                imageLoader.displayImage(url, viewHolder.imgAvatar, manOptions);
            } else if (sex == IMTMeetSexParam.IMT_SEX_GIRL_2) {
                imageLoader.displayImage(url, viewHolder.imgAvatar, womanOptions);
            } else {
                imageLoader.displayImage(url, viewHolder.imgAvatar, options);
            }

            viewHolder.imgAvatar.setVisibility(View.VISIBLE);

            String senttime = Utils.chatDateStringFromTime(entity.getSenttime());
            viewHolder.tvSendTime.setText(senttime);

            viewHolder.tvContent.setText(entity.getMessage());

            // 设置用户头像和消息内容的click listener
            viewHolder.imgAvatar.setTag(position);
            // Tags are rewritten on every bind because a recycled view may have belonged to
            // another position.
            viewHolder.tvContent.setTag(position);
            viewHolder.imgAvatar.setOnClickListener(this);
            viewHolder.tvContent.setOnClickListener(this);
            // Text gets both listeners; onLongClick returns true, so a long press does not also
            // fire onClick.
            viewHolder.tvContent.setOnLongClickListener(this);

            if (isComMsg) {
                // Only group chats show the sender's name on incoming messages; other chat types
                // hide the name view entirely.
                if (chatType == ChatActivity.WIFI_QUN_CHAT_TYPE) {
                    viewHolder.tvSenderName.setText(entity.getSendername());
                    viewHolder.tvSenderName.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvSenderName.setVisibility(View.GONE);
                }
                viewHolder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            } else {
                // Status 3 shows the failure text, 2 hides the progress, and 1 shows the progress
                // and hides the time and the failure text. Any other value changes nothing, so
                // the recycled row's previous state stays.
                int messageStatus = entity.getStatus();
                if (messageStatus == 3) {
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.tvStatus.setText("发送失败");
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                } else if (messageStatus == 2) {
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                } else if (messageStatus == 1) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.tvSendTime.setVisibility(View.GONE);
                }
                viewHolder.tvContent.setBackgroundResource(R.drawable.chatto_bg_normal);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views so rebinding does not repeat the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView imgAvatar;
        public TextView tvSendTime;
        public TextView tvSenderName;
        public TextView tvContent;
        public TextView tvAddFriend;
        /**
         * Defaults to true, and hint rows never set it.
         */
        public boolean isComMsg = true;

        public TextView tvStatus;
        public ProgressBar progressBar;
    }

    /**
     * Stops any clip that is playing, then reset returns the player to its idle state, which
     * setDataSource requires before a new source can be set. prepare runs synchronously on the
     * calling thread.
     */
    private void playMusic(String name) {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing file, is printed and otherwise ignored, so the tap
            // has no visible effect.
            e.printStackTrace();
        }

    }

    private void stop() {
    }

    /**
     * Releases the shared player; called when the chat screen is destroyed.
     */
    public void release() {
        // After this call, playMusic's calls on the player fail and are only printed by its catch
        // block.
        mMediaPlayer.release();
    }

    /**
     * These are the row type values getItemViewType returns for incoming and outgoing messages;
     * hint rows use 2.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    @Override
    public void onClick(View view) {
        // Relies on getView having stored the row position in the tapped view's tag.
        int position = (Integer) view.getTag();
        ChatMsgEntity entity = coll.get(position);
        if (view.getId() == R.id.img_avatar) {
            // Avatar taps on messages from the server's own account are ignored, so a profile
            // opens only for other senders.
            if (entity.getSenderid() != Constants.MEET_SERVER_ID.longValue()) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userMeetid","" + entity.getSenderid());
                intent.putExtra("userNickname", entity.getSendername());
                intent.putExtra("uiType", 2);
                // enterFriendChat is 3 from group chat and 2 from friend, temporary or system
                // chat; any other chat type starts the screen without it.
                if (chatType == ChatActivity.WIFI_QUN_CHAT_TYPE) {
                    intent.putExtra("enterFriendChat", 3);
                } else if (chatType == ChatActivity.FRIEND_CHAT_TYPE || chatType == ChatActivity.TEMP_CHAT_TYPE) {
                    intent.putExtra("enterFriendChat", 2);
                } else if (chatType == ChatActivity.SYSTEM_CHAT_TYPE) {
                    intent.putExtra("enterFriendChat", 2);
                }
                context.startActivity(intent);
            }
        } else if (view.getId() == R.id.tv_chatcontent) {
            // Text containing .amr is taken as a path relative to external storage; for example
            // voice/1.amr plays <external storage>/voice/1.amr.
            if (entity.getMessage().contains(".amr")) {
                String name = Environment.getExternalStorageDirectory() + "/" + entity.getMessage();
                playMusic(name);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true in every case, so the press is consumed even when no listener is set or the
        // view is not message text.
        int position = (Integer) view.getTag();
        if (view.getId() == R.id.tv_chatcontent) {
            if (listener != null) {
                listener.onChatItemLongClick(position);
            }
        }
        return true;
    }
}
