/*
 * Turns an operator's source list into Data records holding type, duration and path, one for each
 * non-null entry. getInstance returns a new converter on each call.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

public class DataConvertor implements AbstractConvertor<DataConvertor.Data> {

    public static DataConvertor getInstance() {
        return new DataConvertor();
    }

    private DataConvertor() {
    }

    @Override
    public List<Data> convert(SrcInputOperator origin) {
        List<Data> data = new ArrayList<>();
        // A null operator or a null source list yields an empty list.
        if (origin != null) {

            List<InputRes> list = origin.getSrcList();
            if (list != null) {

                for (InputRes res : list) {

                    if (res != null) {

                        // A resource whose resType is neither 0 nor 1 is still added, keeping the
                        // field defaults: type 0, duration 0 and a null path.
                        Data d = new Data();
                        // 0: 视频
                        if (res.resType == 0) {
                            d.type = res.resType;
                            d.durations = res.durationMs;
                            d.path = res.filePath;

                        // 1: 图片
                        } else if (res.resType == 1) {
                            d.type = res.resType;
                            // For images, the duration comes from showTimes instead of durationMs,
                            // and the path comes from the media item.
                            d.durations = res.showTimes;
                            d.path = res.getMediaItem().getData();
                        }

                        data.add(d);
                    }
                }
            }
        }

        return data;
    }

    static class Data {

        int type;
        long durations;
        String path;
    }
}
