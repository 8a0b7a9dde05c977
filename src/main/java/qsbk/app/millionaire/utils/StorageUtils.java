/*
 * Helpers for external storage: creating folders and files, and checking whether storage is
 * mounted and how much free space it has. The two createNewFile variants and getAvailableStorage
 * first check isSDCardMounted, and when it is false they return null or 0. createFolder and
 * isAvailableSpace do not make that check. Free space is worked out as StatFs block size times
 * available blocks on the external storage root.
 */
package qsbk.app.millionaire.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * 文件存储相关工具类
 */
public class StorageUtils {

    /**
     * 创建文件夹
     *
     * @param folderPath
     * @return
     */
    public static boolean createFolder(final String folderPath) {
        // Starts true, so any existing path, even a plain file, counts as success; only a mkdirs
        // that returns false or throws makes it false.
        boolean isExsit = true;
        File flie = new File(folderPath);
        if (!flie.exists()) {
            try {
                isExsit = flie.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                isExsit = false;
            }
        }
        return isExsit;
    }

    /**
     * 在当前文件夹下面创建文件
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public static File createNewFile(final String folderPath, final String fileName) throws IOException {
        // Stays null when external storage is not mounted, so callers must handle a null result as
        // well as an IOException.
        File file = null;
        if (isSDCardMounted()) {
            try {
                File directory = new File(folderPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                file = new File(folderPath, fileName);
                // An existing file with this name is deleted before createNewFile, so that a new
                // empty file takes its place.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                file.setReadable(true);
            } catch (IOException e) {
                throw e;
            }
        }
        return file;
    }


    /**
     * 将fullFileName创建文件夹,再创建文件
     *
     * @param fullFileName
     * @return
     * @throws IOException
     */
    public static File createNewFile(String fullFileName) throws IOException {
        File file = null;
        if (isSDCardMounted()) {
            try {
                file = new File(fullFileName);

                // getParentFile returns null for a bare name with no directory part, so
                // fullFileName is expected to include a folder.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                throw e;
            }
        }

        return file;
    }

    /**
     * <br>功能简述:获取sdcard可用字节数
     */
    public static long getAvailableStorage() {
        // Stays 0 when storage is unmounted or StatFs throws a RuntimeException, so a 0 result can
        // mean either no free space or unknown.
        long availableSize = 0;
        if (isSDCardMounted()) {
            try {
                String path = Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // The multiplication is done in long, so large cards do not overflow; e.g.
                // 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
                availableSize = blockSize * availableBlocks;
            } catch (final RuntimeException e) {
            }
        }
        return availableSize;
    }


    /**
     * 判断是大于 应用数据 大小
     *
     * @param sizebyte byte单位大小
     * @return true=大于, false=小于
     */
    public static boolean isAvailableSpace(long sizebyte) {
        boolean isAvailable = false;
        try {
            File sdCardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdCardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // The comparison is strict, so a request exactly equal to the free bytes returns
            // false; any exception also leaves the result false.
            if (sizebyte < availCount * blockSize) {
                isAvailable = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * <br>功能简述: 判断外部存储是否可用
     * <br>功能详细描述:
     * <br>注意: 判断磁盘是否挂载上了
     *
     * @return
     */
    public static boolean isSDCardMounted() {
        String sdState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return sdState.equals(Environment.MEDIA_MOUNTED);
    }
}
