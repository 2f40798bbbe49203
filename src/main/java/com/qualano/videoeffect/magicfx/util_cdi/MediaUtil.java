package com.qualano.videoeffect.magicfx.util_cdi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qualano.videoeffect.magicfx.module_cole.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import lombok.SneakyThrows;

import org.galmerix.lib.media.BMMediaItemRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.video.service.BMVideoMediaItem;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Stateless static helpers apart from the shared isSameStack; every query closes its cursor before
 * returning on the paths shown.
 */
public class MediaUtil {
    private static final String TAG = "MediaUtil";

    /**
     * Returns one photo bean per MediaStore image row, ordered by album name so that photos of one
     * bucket sit next to each other. Returns an empty list, never null, when the query yields no
     * cursor or no rows.
     */
    public static List<MediaBean> getPhotosNew(Context context) {
        List<MediaBean> beanList = new ArrayList<MediaBean>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // moveToFirst() is false for an empty result, so the do-while body runs only when there is
        // at least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MediaBean bean = new MediaBean();
                bean.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                bean.setSrcUri(string2Uri(cursor.getString(cursor.getColumnIndex(MediaStore
                        .Images.Media.DATA))));
                bean.setPhoto(true);
                bean.setVideo(false);
                beanList.add(bean);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return beanList;
    }

    private static Uri string2Uri(String filePath) {
        return Uri.parse("file://" + filePath);
    }

    /**
     * Looks up the mini thumbnail of image id and returns its file Uri from the first row's DATA
     * column, or null when the store has no such thumbnail.
     */
    public static Uri getPhotoThumbnails(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, id, MediaStore
                .Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Media.DATA});
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            uri = Uri.parse("file://" + cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Asks MediaStore for the MICRO_KIND thumbnail bitmap of video id, passing no decode options.
     */
    public static Bitmap getVideoThumbnailBitmap(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails
                .MICRO_KIND, null);
    }

    public static Uri getVideoThumbnailUri(Context context, long id) {
        Uri uri = null;
        ContentResolver cr = context.getContentResolver();
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        // The id is concatenated into the selection text, so only the row whose VIDEO_ID equals it
        // matches; only the first matching row is used.
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id;
        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                selection, null, null);
        // With no cursor there is nothing to close, so the null Uri is returned at once.
        if (cursor == null) {
            return uri;
        }
        if (cursor.moveToFirst()) {
            int thumbcol = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            uri = Uri.parse("file://" + cursor.getString(thumbcol));
        }
        cursor.close();
        return uri;
    }

    /**
     * Collects the file Uri of every video thumbnail row in the store, in whatever order the
     * provider returns them; an empty list means none were found.
     */
    public static List<Uri> getVideoThumbnailAllUri(Context context) {
        List<Uri> uris = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video
                .Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int thumbcol = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    uris.add(Uri.parse("file://" + cursor.getString(thumbcol)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return uris;
    }

    /**
     * Returns video beans whose duration is at least video_no_empty_min milliseconds, newest
     * DATE_TAKEN first.
     */
    public static List<MediaBean> scanVideoFileNoEmptyNew(Context context, long video_no_empty_min) {
        List<MediaBean> videoBeanList = new ArrayList<>();
        Uri contentProvider = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
        // Subtracting one turns the strict ">" into "at least": with a minimum of 1000 the
        // selection reads "duration > 999", which keeps a 1000 ms clip.
        String selection = MediaStore.Video.Media.DURATION + " > " + (video_no_empty_min - 1);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contentProvider, projection, selection, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MediaBean bean = new MediaBean();
                    bean.setSrcUri(string2Uri(cursor.getString(cursor.getColumnIndex(MediaStore.Video
                            .Media.DATA))));
                    // The Audio constant names the same "_id" column as the Video one, so this
                    // reads the video row's id.
                    bean.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    bean.setDuration(cursor.getInt(
                            cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    videoBeanList.add(bean);
                    bean.setVideo(true);
                    bean.setPhoto(false);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return videoBeanList;
    }

    /**
     * Formats a millisecond duration as "mm:ss", with the seconds part raised to at least one.
     * Example: 125000 gives len 125, minute 2, second 5, and so "02:05"; 60000 gives minute 1,
     * second 0 raised to 1, and so "01:01".
     */
    public static String durationToString(int duration) {
        //时间长度的格式
        int len = duration / 1000;
        // Integer division drops the leftover milliseconds, so 59999 ms counts as 59 seconds.
        int minute = len / 60;
        int second = len - minute * 60;
        // A whole-minute length shows ":01" instead of ":00"; a clip under one second shows
        // "00:01".
        if (second == 0) {
            second = 1;
        }

        // Pads single digits with a leading zero; minutes of 100 or more print in full, e.g.
        // "120:05".
        String strMinute = minute / 10 >= 1 ? Integer.toString(minute)
                : Integer.toString(0) + Integer.toString(minute);
        String strSecond = second / 10 >= 1 ? Integer.toString(second)
                : Integer.toString(0) + Integer.toString(second);

        return strMinute + ":" + strSecond;
    }

    /**
     * Reads id, duration and path for the single row behind a content Uri and always marks the
     * bean as a video. Returns null when there is no cursor or the Uri matches no row.
     */
    public static MediaBean getMediaBeanByContentUri(Context context, Uri contentUri) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        cursor = cr.query(contentUri, projection, null, null, null);
        MediaBean mediaBean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mediaBean = new MediaBean();
                // Columns are read by position, so indexes 0, 1 and 2 must keep the order of the
                // projection above.
                mediaBean.setId(cursor.getInt(0));
                mediaBean.setDuration(cursor.getInt(1));
                mediaBean.setSrcUri(string2Uri(cursor.getString(2)));
                mediaBean.setVideo(true);
                mediaBean.setPhoto(false);
            }
            cursor.close();
        }
        return mediaBean;
    }


    /**
     * Builds a video item from the bean's duration, path and id, then adds album, size, date and
     * duration details from the matching MediaStore row. Returns null for a null bean, a missing
     * file, a path with no extension or an unsupported extension. Returns the item with only the
     * bean's fields when the query fails, finds no row, or the video is shorter than one second.
     */
    public static BMVideoMediaItem toVideoMediaItem(Context context, MediaBean file) {
        if (file == null) return null;
        BMVideoMediaItem mediaItem = new BMVideoMediaItem();
        // These bean values stay in place when the early returns below skip the MediaStore
        // details.
        mediaItem.setVideoDuration(file.getDuration());
        mediaItem.setData(file.getSrcUri().getPath());
        mediaItem.setImgId(Integer.toString(file.getId()));

        ContentResolver cr = context.getContentResolver();
        String[] mProjection = new String[]{
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
        // Selects the row with the bean's id, so at most one row is expected.
        String selection = MediaStore.Video.Media._ID + " = " + file.getId();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection,
                selection, null, null);
        // With no cursor the item is returned with only the bean's fields, and the file and
        // extension checks are skipped.
        if (cursor == null) {
            return mediaItem;
        }

        if (cursor.moveToFirst()) {
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int buketDisplayIndex = cursor.getColumnIndex(MediaStore.Video.Media
                    .BUCKET_DISPLAY_NAME);
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, while
            // the two bucket lookups above give -1 instead.
            int durIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int dateModificIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media
                    .DATE_MODIFIED);
            int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
            int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);

            long duration = cursor.getLong(durIndex);
            String path = mediaItem.getData();
            final File videofile = new File(path);
            // A row whose file is gone from disk yields null, so callers must check for null even
            // when the bean was non-null.
            if (!videofile.exists()) {
                cursor.close();
                return null;
            }

            // A clip under 1000 ms is returned before the extension check, so it keeps only its
            // bean fields and may carry any extension.
            if (duration < 1 * 1000) {
                cursor.close();
                return mediaItem;
            }

            boolean isSupportVideo = false;
            // The extension is whatever follows the last dot in the full path: "/x/clip.Mp4"
            // yields "Mp4", which matches case-insensitively, while "/a.b/clip" yields "b/clip"
            // and is rejected.
            int pos = path.lastIndexOf(".");
            if (pos < 0) {
                cursor.close();
                return null;
            }
            String subExt = path.substring(pos + 1);
            // 只接受受支持的视频扩展名
            if ("MP4".equalsIgnoreCase(subExt) || "M4V".equalsIgnoreCase(subExt)
                    || "3GP".equalsIgnoreCase(subExt)
                    || "3GPP".equalsIgnoreCase(subExt) || "3G2".equalsIgnoreCase(subExt)
                    || "3GPP2".equalsIgnoreCase(subExt)
                    || "WMV".equalsIgnoreCase(subExt)) {
                isSupportVideo = true;
            }
            // Unsupported formats are dropped as null, the same as a missing file.
            if (!isSupportVideo) {
                cursor.close();
                return null;
            }


            String buketId = cursor.getString(bucketIdIndex);
            String displayName = cursor.getString(buketDisplayIndex);

            String dataPath = path;
            mediaItem.setBuketId(buketId);
            mediaItem.setBuketDisplayName(displayName);
            mediaItem.setData(dataPath);
            mediaItem.setVideoDuration(duration);
            // MediaStore dates are in seconds; multiplying by 1000 stores milliseconds, and the
            // value stored as "date added" comes from DATE_MODIFIED.
            mediaItem.setDateAdded(cursor.getLong(dateModificIndex) * 1000);
            mediaItem.setVideoWidth(cursor.getInt(widthIndex));
            mediaItem.setVideoHeight(cursor.getInt(heightIndex));
        }
        cursor.close();
        return mediaItem;
    }

    /**
     * Builds an image item from the bean's id and path, then adds bucket, date, orientation and
     * size from the image row with the same id. Unlike the video variant it never checks the file
     * on disk and never returns null for a non-null bean. With no cursor or no row it returns only
     * the bean's fields.
     */
    public static BMImageMediaItem toImageMediaItem(Context context, MediaBean file) {
        if (file == null) return null;
        BMImageMediaItem mediaItem = new BMImageMediaItem();
        mediaItem.setImgId(Integer.toString(file.getId()));

        mediaItem.setData(file.getSrcUri().getPath());
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };
        // The bean's id goes straight into the "_id = " selection.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + " = " + file
                .getId(), null, null);
        if (cursor == null) {
            return mediaItem;
        }

        if (cursor.moveToFirst()) {
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int buketDisplayIndex = cursor.getColumnIndex(MediaStore.Images.Media
                    .BUCKET_DISPLAY_NAME);
            int dateModificIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media
                    .DATE_MODIFIED);
            int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media
                    .ORIENTATION);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            String buketId = cursor.getString(bucketIdIndex);
            String displayName = cursor.getString(buketDisplayIndex);

            mediaItem.setBuketId(buketId);
            mediaItem.setBuketDisplayName(displayName);
            // Seconds from DATE_MODIFIED are turned into milliseconds.
            mediaItem.setDateAdded(cursor.getLong(dateModificIndex) * 1000);
            mediaItem.setOrientation(cursor.getInt(orientationIndex));
            mediaItem.setImgSize(cursor.getInt(sizeIndex));
        }
        cursor.close();
        return mediaItem;
    }

    /**
     * 将MediaBean类型转换成BMMediaItemRes（ArrayList类型）
     *
     * @param context
     * @return ArrayList<BMMediaItemRes>
     */
    @Deprecated
    public static ArrayList<BMMediaItemRes> toImageBMMediaItemRes(Context context,
                                                                  List<MediaBean> list) {
        // Returns null, not an empty list, for a null or empty input.
        if (list == null || list.size() == 0) {
            return null;
        }
        ArrayList<BMMediaItemRes> resList = new ArrayList<BMMediaItemRes>(list.size());
        BMMediaItemRes mediaItem = null;

        StringBuilder imageIds = new StringBuilder();
        StringBuilder videoIds = new StringBuilder();

        // Image and video ids are collected into SQL "in" lists, e.g. beans 4, 7 and 9 give
        // "(4,7,9)" after the trailing comma is removed.
        imageIds.append("(");
        videoIds.append("(");
        // Null beans are skipped, so the result can be shorter than the input.
        for (int i = 0; i < list.size(); i++) {
            MediaBean file = list.get(i);
            if (file == null) continue;


            int dataId = file.getId();
            String path = file.getSrcUri().getPath();
            String id = Integer.toString(dataId);

            // A photo flag takes precedence; a video bean also carries its duration over to the
            // new item.
            if (file.isPhoto()) {
                mediaItem = new BMImageMediaItem();
                imageIds.append(id);
                imageIds.append(",");
            } else if (file.isVideo()) {
                mediaItem = new BMVideoMediaItem();
                ((BMVideoMediaItem) mediaItem).setVideoDuration(file.getDuration());
                videoIds.append(id);
                videoIds.append(",");
            }
            mediaItem.setImgId(id);
            mediaItem.setData(path);
            resList.add(mediaItem);
        }
        // Only the last comma is removed, the one left after the final id.
        int comma = imageIds.lastIndexOf(",");
        if (comma >= 0) {
            imageIds.deleteCharAt(comma);
        }
        int videoComma = videoIds.lastIndexOf(",");
        if (videoComma >= 0) {
            videoIds.deleteCharAt(videoComma);
        }
        // An id list with no entries ends up as "()", which has length 2.
        imageIds.append(")");
        videoIds.append(")");

        // The queries below run only for lists longer than "()", that is, holding at least one id,
        // and each is sorted newest-modified first.
        ContentResolver cr = context.getContentResolver();
        String[] mProjection = new String[]{};
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        //查询图片
        if (imageIds.length() > 2) {
            imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection, "_id " +
                    "in " + imageIds.toString(), null, "date_modified DESC");
            if (imageCursor != null && imageCursor.moveToFirst()) {

                imageCursor.close();
            }
        }

        // Same length test for videos: a list of photos only sends no video query.
        if (videoIds.length() > 2) {
            videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, "_id " +
                    "in " + videoIds.toString(), null, "date_modified DESC");
            if (videoCursor != null && videoCursor.moveToFirst()) {

                videoCursor.close();
            }
        }
        return resList;
    }

    /**
     * 取得视频的缩略图：在 1/3、2/3 和结尾处各取一帧
     *
     * @param dataPath  :视频数据路径
     * @param duration  :视频时长
     */
    @Deprecated
    @SneakyThrows
    public static Bitmap[] getBitmapFromVideo(Context context, String dataPath,
                                              long duration, int width, int videoFlag) {
        // Grabs three frames at one third, two thirds and the end of the clip. The retriever is
        // released in the finally block on every path, and @SneakyThrows lets checked exceptions
        // leave without a throws clause.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dataPath);
            Bitmap[] bitmaps = new Bitmap[3];
            // getFrameAtTime takes microseconds, so the millisecond duration is multiplied by
            // 1000. For 9000 ms the times are 3000000, 6000000 and 9000000 us.
            bitmaps[0] = retriever.getFrameAtTime(duration * 1000 / 3);
            bitmaps[1] = retriever.getFrameAtTime(duration * 1000 / 3 * 2);
            // The last frame is requested at the exact end time.
            bitmaps[2] = retriever.getFrameAtTime(duration * 1000);
            return bitmaps;
        } finally {
            retriever.release();
        }
    }

    /**
     * Returns the rotation metadata in degrees, or 0 when the file cannot be opened or the value
     * is missing or not a number, because every exception is caught.
     */
    @Deprecated
    public static int getVideoRotation(String pathName) {
        int rotation = 0;
        try {
            MediaMetadataRetriever mediaRetriever;
            mediaRetriever = new MediaMetadataRetriever();
            try {
                mediaRetriever.setDataSource(pathName);
                rotation = Integer.parseInt(mediaRetriever.
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } finally {
                mediaRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }


    /**
     * 初始化视频的角度
     * <p>
     * 初始化视频对象的尺寸信息,对新增加了视频的尺寸信息进行复制
     */
    public static void initRotation(Context context, List<BMMediaItemRes> resList) {
        // One retriever is reused for every item in the list and released once in the finally
        // block.
        FFmpegMediaMetadataRetriever mediaRetriever = new FFmpegMediaMetadataRetriever();
        try {
            if (resList != null) {
                for (Iterator<BMMediaItemRes> it = resList.iterator(); it.hasNext(); ) {
                    BMMediaItemRes item = it.next();
                    // Every entry is cast to a video item; any exception other than a failed
                    // setDataSource lands in the outer catch and stops the loop, leaving later
                    // items unchanged.
                    BMVideoMediaItem videoItem = (BMVideoMediaItem) item;
                    if (item != null) {
                        try {
                            mediaRetriever.setDataSource(item.getData());
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            // An item whose file the retriever rejects is removed from the
                            // caller's list through the iterator, so the list shrinks during the
                            // call.
                            it.remove();
                            continue;
                        }
                        int rotation = Integer.parseInt(mediaRetriever.extractMetadata
                                (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        // Brings the rotation into range, e.g. -90 becomes 270 and 450 becomes 90;
                        // exactly 360 is left as 360.
                        while (rotation < 0) {
                            rotation += 360;
                        }
                        while (rotation > 360) {
                            rotation -= 360;
                        }
                        int mVideoHeight = videoItem.getVideoHeight();
                        int mVideoWidth = videoItem.getVideoWidth();
                        // Width and height are read from the file only when the stored values are
                        // missing (zero); otherwise the MediaStore values are kept.
                        if (mVideoHeight == 0 || mVideoWidth == 0) {
                            int width = Integer.parseInt(mediaRetriever.extractMetadata
                                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(mediaRetriever.extractMetadata
                                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            videoItem.setVideoHeight(height);
                            videoItem.setVideoWidth(width);
                        }
                        item.setOrientation(rotation);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaRetriever.release();
        }


    }

    /**
     * 设置当前字符串与stack中的最新字符串是否相要
     */
    public static Stack<String> isSameStack = new Stack<>();

    /**
     * 取得视频的缩略图：
     * 每段时间取中间位置的一帧
     *
     * @param dataPath          :视频数据路径
     * @param duration          :视频时长
     * @param bitmapNeedsCount  :缩略图数量
     * @param start             :开始播放位置 ms
     * @param end               :结束播放位置 ms
     * @param width             :请求输出缩略图宽度
     * @param height            :请求输出缩略图顾度
     * @return 参数不合法时返回 null; 与上次路径相同时返回空数组
     */
    public static Bitmap[] getBitmapFromVideo4(
            String dataPath , int bitmapNeedsCount , long duration ,
            int start , int end
            , int width
            , int height) {
        //去除一些不合法的参数
        if (dataPath == null || dataPath.length() == 0 || (duration) <= 0 || width < 0 || height
                < 0 || start <
                0 || start > end || start > duration || end < 0 || end > duration || bitmapNeedsCount <= 0) {
            // Returns null for a bad argument: an empty path, a non-positive duration or count, a
            // negative size, or a start and end that fall outside 0..duration or are reversed.
            return null;
        }

        /**
         * 去除相同的出现
         */
        boolean scan = true;
        // The shared stack holds at most one path, since it is cleared before each push.
        if (!isSameStack.empty()) {
            String nowPath = isSameStack.pop();
            if (nowPath != null && nowPath.equals(dataPath)) {
                scan = false;
            }
        }

        // The current path is recorded before the work starts, and it stays recorded if the work
        // ends early.
        isSameStack.clear();
        isSameStack.push(dataPath);

        // When the recorded path equals this one, the call skips the file and returns an array of
        // bitmapNeedsCount nulls. This happens when another request for the same path has not
        // finished, or when the last one ended with IllegalArgumentException.
        if (!scan) {
            return new Bitmap[bitmapNeedsCount];
        }

        //开始工作
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        // Only IllegalArgumentException is caught. A missing metadata value makes parseInt throw,
        // and that exception leaves the method past the catch.
        try {
            retriever.setDataSource(dataPath);


            //取得视频的真实宽与高
            int videoWidth = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            Matrix matrix = new Matrix();
            // For 90 or 270 degree videos the stored width and height are swapped so that the fit
            // below works in displayed orientation. The swap uses sums: 3 and 5 become 8 and 3,
            // then 5 and 3.
            if (rotation == 90 || rotation == 270) {
                //交换宽高
                videoWidth += videoHeight;
                videoHeight = videoWidth - videoHeight;
                videoWidth = videoWidth - videoHeight;
            }

            // Each rate says how many video pixels fall on one requested pixel along that axis.
            float widthRate = (float) videoWidth / width;
            float heightRate = (float) videoHeight / height;

            //得到真实的高宽
            if (widthRate > heightRate && heightRate > 0) {
                // The box keeps the side whose rate is smaller and stretches the other to match
                // the aspect ratio. For 1920x1080 into 100x100, widthRate is 19.2 and heightRate
                // 10.8, so the height stays 100 and the width becomes 1920 / 10.8 = 177.
                width = (int) (videoWidth / heightRate);
            } else if (widthRate > 0) {
                height = (int) (videoHeight / widthRate);
            }

            // The fitted box is swapped back to stored orientation, because frames are decoded
            // unrotated and turned afterwards.
            if (rotation == 90 || rotation == 270) {
                //交换宽高
                width += height;
                height = width - height;
                width = width - height;
            }


            // OPTION_CLOSEST is used only in the retry below, after a frame fetched at the default
            // setting comes back null.
            int option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST;

            // Times become microseconds; the long factor keeps start * 1000 from overflowing int
            // for large millisecond values.
            long startUs = start * 1000L;
            long endUs = end * 1000L;
            Bitmap[] bts = new Bitmap[bitmapNeedsCount];

            //这里是需要取出缩率图的时长
            long frameTimeNeed = (endUs - startUs) / bitmapNeedsCount;

            //取到每帧缩率的中间位置
            long frameTimeOffset = frameTimeNeed / 2;

            for (int i = 0; i < bitmapNeedsCount; i++) {
                // Each frame is taken at the middle of its slice. For 0 to 10000 ms and 5 frames,
                // slices are 2000000 us long and frames are taken at 1, 3, 5, 7 and 9 seconds.
                long startSeconds = startUs + i * frameTimeNeed + frameTimeOffset;

                bts[i] = retriever.getScaledFrameAtTime(startSeconds, width, height);

                if (bts[i] == null) {
                    bts[i] = retriever.getScaledFrameAtTime(startSeconds, option, width,
                            height);
                }

                // Rotated videos have each frame turned about its centre into display orientation,
                // with filtering, which swaps the bitmap's width and height.
                if (bts[i] != null && (rotation == 90 || rotation == 270)) {
                    matrix.setRotate(rotation, bts[i].getWidth() / 2f, bts[i].getHeight() / 2f);
                    bts[i] = Bitmap.createBitmap
                            (bts[i], 0, 0, bts[i].getWidth(), bts[i].getHeight(),
                                    matrix, true);
                }


                // A missing frame reuses the one before it, so the same Bitmap can appear in
                // several slots; a missing first frame stays null.
                if (bts[i] == null && i != 0) {
                    bts[i] = bts[i - 1];
                }
            }

            // After a full run the path record is cleared, so the next request for the same path
            // scans the file again.
            retriever.release();

            //只有全部添加完成了才把缓存清理
            isSameStack.clear();
            return bts;
        } catch (IllegalArgumentException ex) {
            // On a rejected file the retriever is released and null is returned, while the path
            // stays recorded in the stack.
            retriever.release();
        }
        return null;
    }


    /**
     * 取得视频的缩略图：
     * 每段时间取起始位置的一帧
     *
     * @param dataPath          :视频数据路径
     * @param duration          :视频时长
     * @param bitmapNeedsCount  :缩略图数量
     * @param start             :开始播放位置 ms
     * @param end               :结束播放位置 ms
     * @param width             :请求输出缩略图宽度
     * @param height            :请求输出缩略图顾度
     */
    public static Bitmap[] getBitmapFromVideo3(
            String dataPath , int bitmapNeedsCount , long duration ,
            int start , int end
            , int width
            , int height) {
        //去除一些不合法的参数
        if (dataPath == null || dataPath.length() == 0 || (duration) <= 0 || width < 0 || height
                < 0 || start <
                0 || start > end || start > duration || end < 0 || end > duration || bitmapNeedsCount <= 0) {
            // Applies the same argument checks as getBitmapFromVideo4 but keeps no shared state,
            // so repeated calls always read the file.
            return null;
        }


        //开始工作
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        // Any IllegalArgumentException from here on releases the retriever and returns null; other
        // exceptions pass through the catch.
        try {
            retriever.setDataSource(dataPath);
            int rotation = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            //取得视频的真实宽与高
            int videoWidth = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Swaps the stored dimensions for 90 and 270 degree videos before fitting, then swaps
            // the fitted box back, as in getBitmapFromVideo4.
            if (rotation == 90 || rotation == 270) {
                //交换宽高
                videoWidth += videoHeight;
                videoHeight = videoWidth - videoHeight;
                videoWidth = videoWidth - videoHeight;
            }

            // The fit keeps the side with the smaller rate and scales the other to the video's
            // aspect ratio.
            float widthRate = (float) videoWidth / width;
            float heightRate = (float) videoHeight / height;

            //得到真实的高宽
            if (widthRate > heightRate && heightRate > 0) {
                width = (int) (videoWidth / heightRate);
            } else if (widthRate > 0) {
                height = (int) (videoHeight / widthRate);
            }


            if (rotation == 90 || rotation == 270) {
                //交换宽高
                width += height;
                height = width - height;
                width = width - height;
            }


            int option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST;
            Matrix matrix = new Matrix();
            long startUs = start * 1000L;
            long endUs = end * 1000L;
            Bitmap[] bts = new Bitmap[bitmapNeedsCount];

            //这里是需要取出缩率图的时长
            long frameTimeNeed = (endUs - startUs) / bitmapNeedsCount;

            for (int i = 0; i < bitmapNeedsCount; i++) {
                // Frames sit at the start of each slice. For 0 to 10000 ms and 5 frames they are
                // at 0, 2, 4, 6 and 8 seconds, so the end time itself is never sampled.
                long startSeconds = startUs + i * frameTimeNeed;

                bts[i] = retriever.getScaledFrameAtTime(startSeconds, width, height);

                if (bts[i] == null) {
                    bts[i] = retriever.getScaledFrameAtTime(startSeconds, option, width,
                            height);
                }

                if (bts[i] != null && (rotation == 90 || rotation == 270)) {
                    matrix.setRotate(rotation, bts[i].getWidth() / 2f, bts[i].getHeight() / 2f);
                    bts[i] = Bitmap.createBitmap
                            (bts[i], 0, 0, bts[i].getWidth(), bts[i].getHeight(),
                                    matrix, true);
                }


                // A null frame after the first copies its predecessor, the same as in
                // getBitmapFromVideo4.
                if (bts[i] == null && i != 0) {
                    bts[i] = bts[i - 1];
                }
            }

            retriever.release();
            return bts;
        } catch (IllegalArgumentException ex) {
            retriever.release();
            return null;
        }
    }

    /**
     * 把切出来的时间轴帧集合拼接
     *
     * @param frame 帧集合
     * @param width 长
     * @param ww    宽
     */
    public static Bitmap mergeBitmap(Bitmap[] frame, int width, int ww) {
        // Returns null for a null or empty array, before any bitmap is allocated.
        if (frame == null || frame.length == 0) {
            return null;
        }
        // The strip is width by ww pixels in RGB_565, which has no alpha channel.
        Bitmap bs = Bitmap.createBitmap(width, ww, Bitmap.Config
                .RGB_565);
        Canvas canvas = new Canvas(bs);
        // Each frame starts at a slot of width / count pixels, e.g. a 500 wide strip with 5 frames
        // puts them at x = 0, 100, 200, 300 and 400. Frames are drawn at their own size without
        // scaling, so a wider frame overlaps the next slot and is clipped at the strip's edge.
        float itemWidth = ((float) width) / frame.length;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int index = 0; index < frame.length; index++) {
            // Null or already recycled entries are skipped and leave their slot undrawn.
            if (frame[index] != null && !frame[index].isRecycled()) {
                canvas.drawBitmap(frame[index], (itemWidth * index), 0, paint);
                // Each drawn input is recycled here, so callers must not use the frame array
                // afterwards. A Bitmap that fills several slots is drawn once and then skipped as
                // recycled.
                frame[index].recycle();
            }
        }
        return bs;
    }

    /**
     * Returns one frame at a time given in milliseconds, fitted to the requested box and turned to
     * display orientation, or null when the file or its size metadata cannot be read.
     */
    public static Bitmap getBitmapAtTime(
            String dataPath , int time
            , int width
            , int height) {
        //去除一些不合法的参数
        if (dataPath == null || dataPath.length() == 0 || width < 0 || height < 0 || time < 0) {
            // Zero width, height or time pass the check; only negative values and an empty path
            // return null.
            return null;
        }


        //开始工作
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(dataPath);

            // A missing or empty rotation value leaves rotation at 0 instead of failing.
            String dataTemp = retriever.extractMetadata
                    (FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            int rotation = 0;
            if (!TextUtils.isEmpty(dataTemp)) {
                try {
                    rotation = Integer.parseInt(dataTemp);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }


            dataTemp = retriever.extractMetadata(FFmpegMediaMetadataRetriever
                    .METADATA_KEY_VIDEO_WIDTH);
            // Without width or height metadata the fit cannot be computed, so the retriever is
            // released and null is returned.
            if (TextUtils.isEmpty(dataTemp)) {
                retriever.release();
                return null;
            }
            int videoWidth = Integer.parseInt(dataTemp);

            dataTemp = retriever.extractMetadata(FFmpegMediaMetadataRetriever
                    .METADATA_KEY_VIDEO_HEIGHT);

            if (TextUtils.isEmpty(dataTemp)) {
                retriever.release();
                return null;
            }

            int videoHeight = Integer.parseInt(dataTemp);


            //取得视频的真实宽与高
            Matrix matrix = new Matrix();
            // Swaps the stored dimensions for 90 and 270 degree videos before fitting and swaps
            // the box back afterwards, as in the timeline methods.
            if (rotation == 90 || rotation == 270) {
                //交换宽高
                videoWidth += videoHeight;
                videoHeight = videoWidth - videoHeight;
                videoWidth = videoWidth - videoHeight;
            }

            // Fits the requested box to the video's aspect ratio, keeping the side with the
            // smaller rate.
            float widthRate = (float) videoWidth / width;
            float heightRate = (float) videoHeight / height;

            //得到真实的高宽
            if (widthRate > heightRate && heightRate > 0) {
                width = (int) (videoWidth / heightRate);
            } else if (widthRate > 0) {
                height = (int) (videoHeight / widthRate);
            }


            if (rotation == 90 || rotation == 270) {
                //交换宽高
                width += height;
                height = width - height;
                width = width - height;
            }


            //取指定时间的帧
            Bitmap bt = retriever.getScaledFrameAtTime(time * 1000L,
                    width,
                    height);


            // The millisecond time becomes microseconds with a long factor, and a null frame is
            // retried with OPTION_CLOSEST.
            if (bt == null) {
                int option = FFmpegMediaMetadataRetriever.OPTION_CLOSEST;
                bt = retriever.getScaledFrameAtTime(time * 1000L, option,
                        width, height);
            }

            // Turns the frame about its centre so that 90 and 270 degree videos come back in
            // display orientation.
            if (bt != null && (rotation == 90 || rotation == 270)) {
                matrix.setRotate(rotation, bt.getWidth() / 2f, bt.getHeight() / 2f);
                bt = Bitmap.createBitmap
                        (bt, 0, 0, bt.getWidth(), bt.getHeight(),
                                matrix, true);
            }
            retriever.release();
            return bt;
        } catch (IllegalArgumentException ex) {
            // A file the retriever rejects releases it and yields null.
            ex.printStackTrace();
            retriever.release();
            return null;
        }
    }


}
