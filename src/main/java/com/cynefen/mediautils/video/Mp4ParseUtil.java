package com.cynefen.mediautils.video;

import android.util.Log;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * MP4 joining through mp4parser.
 */
public class Mp4ParseUtil {

    private static final String TAG = "Mp4ParseUtil";

    /**
     * Joins the videos of mp4PathList, in list order, into outPutPath: their video tracks one after
     * another, and their audio tracks likewise. The output may be one of the inputs, as a single
     * reversed segment is: it is written to a temp file first and then renamed.
     *
     * @return true when the joined file was written
     */
    public static boolean appendMp4List(List<String> mp4PathList, String outPutPath) {
        if (mp4PathList == null || mp4PathList.isEmpty() || outPutPath == null) {
            return false;
        }
        List<Movie> movies = new ArrayList<>();
        File tmpFile = new File(outPutPath + ".tmp");
        try {
            for (String path : mp4PathList) {
                movies.add(MovieCreator.build(path));
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    if ("soun".equals(t.getHandler())) {
                        audioTracks.add(t);
                    }
                    if ("vide".equals(t.getHandler())) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();
            if (!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
            }
            // Audio is joined only when every part has it; otherwise it would slide against the video.
            if (!audioTracks.isEmpty() && audioTracks.size() == videoTracks.size()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[0])));
            }

            Container out = new DefaultMp4Builder().build(result);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "appendMp4List failed", e);
            tmpFile.delete();
            return false;
        } finally {
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    try {
                        t.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        File outFile = new File(outPutPath);
        if (outFile.exists()) {
            outFile.delete();
        }
        return tmpFile.renameTo(outFile);
    }
}
