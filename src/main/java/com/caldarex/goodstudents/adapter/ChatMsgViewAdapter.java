/*
 * Renders a chat conversation from a list of ChatMsgEntity. Each message's type picks a left or
 * right row layout and a matching view type. Each row shows the date, an avatar (a remote URL, or
 * a local path turned into a file URI) and content of one of three kinds. Text becomes spans with
 * expression codes replaced. Content ending in ".amr" shows a voice icon. Any other content is
 * treated as a local image path, decoded in the background by AsyncLoadingImage and cached by path
 * as soft references. A long press offers copy or delete. A tap on a file message either plays it
 * through the one shared MediaPlayer or shows the picture in a full-screen PhotoView popup.
 */
package com.caldarex.goodstudents.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.ChatMsgEntity;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.image.tools.BitmapUtil;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.RoundImageView;
import com.caldarex.goodstudents.xmpp.tools.ExpressionUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ChatMsgViewAdapter extends BaseAdapter {

    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    /**
     * These are the values returned by `getItemViewType`. They must stay within 0 to
     * `getViewTypeCount() - 1`, which is 0 and 1 for a count of 2.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    private DBManage dbManage = null;

    private List<ChatMsgEntity> coll;

    private Context ctx;

    private LayoutInflater mInflater;

    /**
     * Overwritten in the constructor from the screen check. It is passed to ExpressionUtil when
     * expression codes are turned into images.
     */
    private boolean isLowDisplay = true;

    private PopupWindow popupWindow;

    /**
     * One player per adapter, reused for every voice message, so starting a new clip stops the one
     * already playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private int window_width;
    private int window_height;

    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private ViewTreeObserver viewTreeObserver;
    private int state_height;
    /**
     * Maps an image path to its decoded bitmap. The garbage collector may clear a soft reference
     * under memory pressure, and `getView` then decodes the file again.
     */
    private Map<String, SoftReference<Bitmap>> mImageCacheMap = null;

    /**
     * Sets nothing up. Only the three-argument constructor prepares the list, inflater, cache and
     * image loader.
     */
    public ChatMsgViewAdapter() {

    }

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, DBManage dbManage) {
        ctx = context;
        this.coll = coll;
        this.dbManage = dbManage;
        // The context must be an Activity. It is cast here and again when the photo popup reads
        // the screen size.
        this.isLowDisplay = ToolUtils.isLowDisplay((Activity) ctx);
        mInflater = LayoutInflater.from(context);
        mImageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
        mImageLoader = ImageLoader.getInstance();
        // Shows defaultpic while loading and image_failed for an empty URI or a failure. Images
        // are cached both in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.image_failed)
                .showImageOnFail(R.drawable.image_failed).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * True from `getMsgType` selects type 0, the same case in which `getView` inflates the
     * left-hand layout.
     */
    public int getItemViewType(int position) {
        ChatMsgEntity entity = coll.get(position);

        if (entity.getMsgType()) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }

    }

    public void updataDefFpImage() {

    }

    /**
     * The list keeps separate recycle pools per view type. Because of that, a convertView always
     * comes from the same layout as the row being bound, and the holder can be reused without
     * checking `isComMsg`.
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsgEntity entity = coll.get(position);                //获取聊天对象所有信息
        boolean isComMsg = entity.getMsgType();
        ViewHolder viewHolder;

        // Child views are looked up once per inflated row and stored in the holder, which is kept
        // as the row's tag.
        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.imHead = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取时间
        viewHolder.tvSendTime.setText(entity.getDate());
        //获取头像
        String headPath = entity.getHead();
        if (headPath.startsWith("http")) {
            mImageLoader.displayImage(headPath, viewHolder.imHead, options);
        } else {
            mImageLoader.displayImage(Uri.fromFile(new File(headPath)).toString(), viewHolder.imHead, options);
        }

        String msgcontent = entity.getText();
        // The message the row shows now; a picture read for an earlier one is not drawn here.
        viewHolder.tvContent.setTag(msgcontent);

        // Colour, size, compound drawables and the time text are reset here because a recycled row
        // may still carry a voice icon or another message's look.
        if (entity.getTextType().equals("txt")) {
            viewHolder.tvContent.setTextColor(Color.BLACK);
            viewHolder.tvContent.setTextSize(17.0f);
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvTime.setText("");

            // Matches "f0" followed by two digits ("f000" to "f099") or "f100" to "f107", giving
            // 108 expression codes.
            String zhengze = "f0[0-9]{2}|f10[0-7]";
            try {
                SpannableString spannableString = ExpressionUtil. getExpressionString(ctx, msgcontent, zhengze, isLowDisplay);
                viewHolder.tvContent.setText(spannableString);

            } catch (Exception e) {
                // On failure the trace is only printed, and the content view's text is not set for
                // this message.
                e.printStackTrace();
            }

        } else if (msgcontent.endsWith(".amr")) {
            // Voice message: the text is cleared and the playing icon goes in the right-hand
            // compound drawable slot (the third argument).
            viewHolder.tvContent.setText(""); // 语音消息
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.chatto_voice_playing, 0);

        } else {
            // Any other type is taken as an image file path. If the file is absent, the row keeps
            // empty content.
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvContent.setText("");

            Log.d("ddd", "是文件" + entity.getText());

            File file = new File(entity.getText());
            if (file.exists()) {


                // There are three cases. No entry, or an entry the collector has cleared, starts a
                // background decode. A live bitmap is drawn at once.
                SoftReference<Bitmap> srb = mImageCacheMap
                        .get(entity.getText());

                if (srb != null) {

                    Bitmap bitmap = srb.get();
                    if (bitmap == null) {
                        AsyncLoadingImage asyncLoadingImage = new AsyncLoadingImage(
                                viewHolder.tvContent, entity.getText());
                        asyncLoadingImage.execute("");
                    } else {
                        setImageSpan(bitmap, viewHolder.tvContent);

                    }

                } else {
                    AsyncLoadingImage asyncLoadingImage = new AsyncLoadingImage(
                            viewHolder.tvContent, entity.getText());
                    asyncLoadingImage.execute("");
                }

            }

        }

        // Returning false leaves the long press unconsumed, so releasing the finger can also
        // trigger the click listener set below.
        viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String[] moreInfo = {"复制", "删除"};



                AlertDialog.Builder mDialog = new AlertDialog.Builder(ctx);

                mDialog.setTitle("请选择!");
                mDialog.setItems(moreInfo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Date and text are read when the item is chosen. Delete passes both to
                        // `dbManage.del` before taking the entity out of the shown list and
                        // refreshing the rows.
                        String msgTime = entity.getDate();
                        String msgText = entity.getText();

                        switch (which) {
                            case 0:
                                copy(msgText, ctx);
                                Shared.showToast(ctx.getString(R.string.copyClipboard), ctx);
                                break;
                            case 1:

                                dbManage.del(msgTime, msgText);
                                Shared.showToast(ctx.getString(R.string.delSuccess), ctx);

                                coll.remove(entity);
                                notifyDataSetChanged();

                                break;

                            default:
                                break;
                        }
                    }

                });
                mDialog.show();

                return false;
            }
        });
        // Acts only on messages whose text type is "file". Existence is checked first, then any
        // path containing ".amr" is played and everything else is shown as a picture.
        viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (entity.getTextType().equals("file")) {

                    boolean fileExists = SDCardUtil.isFileExists(entity.getText());
                    if (!fileExists) {
                        Shared.showToast(ctx.getResources().getString(R.string.fileNoExists), ctx);

                    } else if (entity.getText().contains(".amr")) {
                        playMusic(entity.getText());

                    } else {
                        PhotoView mPhotoView = new PhotoView(ctx);

                        // A new popup is made on each tap: full screen, focusable (fourth
                        // argument), on a black background, and dismissible by touching outside
                        // it.
                        popupWindow = new PopupWindow(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        popupWindow.setAnimationStyle(R.style.MoreAnimation);

                        ColorDrawable dw = new ColorDrawable(Color.BLACK);
                        popupWindow.setBackgroundDrawable(dw);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.showAtLocation(mPhotoView, Gravity.CENTER, 0, 0);

                        WindowManager manager = ((Activity) ctx).getWindowManager();

                        window_width = manager.getDefaultDisplay().getWidth();
                        window_height = manager.getDefaultDisplay().getHeight();

                        // The bitmap is read after the popup is already showing, with the
                        // display's width and height passed as bounds.
                        Bitmap bmp = BitmapUtil.ReadBitmapById(ctx, entity.getText(), window_width, window_height);

                        mPhotoView.setImageBitmap(bmp);

                    }
                }
            }

        });


        return convertView;
    }

    /**
     * Caches one row's child views. `isComMsg` records which side's layout the row was inflated
     * from.
     */
    static class ViewHolder {

        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public boolean isComMsg = true;
        public RoundImageView imHead;
        public TextView tvTime;
    }

    /**
     * Acts only while something is playing: it stops and releases the player, then clears the
     * field.
     */
    public void exitMedia() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

        }

    }

    public void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the trimmed text on the system clipboard, so leading and trailing spaces are
        // dropped.
        cmb.setText(content.trim());
    }


    /**
     * Replaces the view's text with the four-character placeholder "icon". The placeholder is
     * fully covered by an ImageSpan, so only the bitmap is drawn. The span end, 4, must equal the
     * placeholder's length.
     */
    public void setImageSpan(Bitmap bitmap, TextView textview) {
        ImageSpan imgSpan = new ImageSpan(ctx, bitmap);
        SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textview.setText(spanString);
    }

    /**
     * Decodes an image file off the UI thread, then caches it and displays it if the row still
     * shows that file.
     */
    class AsyncLoadingImage extends AsyncTask<String, String, String> {
        /**
         * The row's content view, whose tag is compared with `file` on completion.
         */
        private TextView textView;

        private String file;
        private Bitmap bitmap;


        public AsyncLoadingImage(TextView textview, String file) {
            this.textView = textview;
            this.file = file;
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread. The bitmap is kept in a field for `onPostExecute`, which
            // runs on the UI thread.
            bitmap = BitmapTools.getInstance().compressImageFromFile(new File(file), false, true);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cached even when the row has moved on, so a later bind of the same path draws from
            // memory.
            mImageCacheMap.put(file, new SoftReference<Bitmap>(bitmap));

            // A row reused for another message meanwhile keeps that message.
            if (file.equals(textView.getTag())) {
                setImageSpan(bitmap, textView);
            }

            super.onPostExecute(result);
        }

    }


    /**
     * Rejects a missing or zero-length file with a toast. Otherwise it stops any current clip and
     * plays the new one. Any exception is only printed.
     */
    private void playMusic(String name) {


        File file = new File(name);
        if (!file.exists() || file.length() <= 0) {
            Shared.showToast(ctx.getResources().getString(R.string.fileNoExists), ctx);
            return;
        }

        {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();

                }

                // MediaPlayer accepts `setDataSource` only in its idle state. The reset returns it
                // there after an earlier clip, otherwise a second play would throw
                // IllegalStateException.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(name);
                // Prepares synchronously, so the calling thread waits until the file is ready to
                // play.
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {


                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Looks up a drawable's id by its name in this app's package. For example,
     * "chatto_voice_playing" gives the id of that drawable, and an unknown name gives 0.
     */
    public int drawableDraw(String drawName) {


        Resources res = ctx.getResources();
        return res.getIdentifier(drawName, "drawable", ctx.getPackageName());

    }


}
