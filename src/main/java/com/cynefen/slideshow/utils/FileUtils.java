package com.cynefen.slideshow.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {


    /**
     * Maps length bytes starting at the file's current end. Exceptions are printed or dropped
     * rather than thrown, except non-Exception Throwables, which are rethrown after closing. The
     * input stream is closed here only on an IOException.
     */
    public static void saveStreamToFile(InputStream is, File saveFile, long length) {
        byte bytes[] = new byte[2048];
        int s;
        try {
            RandomAccessFile fos = new RandomAccessFile(saveFile.getAbsolutePath(), "rwd");
            try {
                // A READ_WRITE mapping past the end of the file grows the file to cover the mapped
                // region.
                MappedByteBuffer mapperByteBuffer = fos.getChannel().map(FileChannel.MapMode.READ_WRITE, saveFile.length(), length);
                fos.seek(saveFile.length());

                while ((s = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, s);
                    // If the stream gives more than length bytes, put overflows; the Exception
                    // branch then prints it.
                    mapperByteBuffer.put(bytes, 0, s);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (Throwable throwable) {
                    }
                }
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                throw throwable;
            }
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
