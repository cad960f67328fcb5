/*
 * Saves one camera JPEG off the UI thread. It writes the raw bytes to a file under
 * INI.FILE_PATH.PIC_UPLOAD, then decodes them and, in portrait, rotates the image. It crops a
 * square from the top and overwrites the same file as a quality-100 JPEG. Next it adds GPS, date
 * and size EXIF tags. Progress goes through the Handler: 1 at start, -1 when the raw write fails,
 * and 2 at the end with the file path as obj.
 */
package com.cymevia.skycam.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cymevia.skycam.objects.PicData;

import im.wode.wode.conf.INI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncSavePicTask extends AsyncTask<PicData,Void,String> {
    /**
     * Compared with CAMERA_FACING_BACK and CAMERA_FACING_FRONT to choose +90 or -90 degrees; any
     * other value leaves the matrix as identity.
     */
    private int caremaId;
    /**
     * A field so the EXIF step and the final recycle can read it; it stays null if decoding or
     * cropping throws.
     */
    Bitmap rectangleBmp;
    private Context mContext;
    private Handler mHandler;
    /**
     * Used only for the EXIF width and length tags, not for decoding or cropping.
     */
    private Camera.Size mPictureSize;

    public AsyncSavePicTask(Context context, Handler handler, Camera.Size size, int cameraId){
        caremaId=cameraId;
        mHandler=handler;
        mContext=context;
        mPictureSize=size;
    }
    @Override
    protected String doInBackground(PicData... picDatas) {
        // Sent before the argument check, so the handler sees 1 even when no PicData is passed.
        mHandler.sendEmptyMessage(1);

        if(picDatas!=null&&picDatas.length>0) {

            PicData picData=picDatas[0];

            byte[]mData=picData.getData();
            // The file name is concatenated without a separator, so PIC_UPLOAD must end with one;
            // mkdirs keeps FileOutputStream from failing on a missing directory.
            new File(INI.FILE_PATH.PIC_UPLOAD).mkdirs();
            String fileName=picData.getName();
            String savefile=INI.FILE_PATH.PIC_UPLOAD+fileName;
            OutputStream fos = null;
            try {

                // The raw bytes go to disk first, so a later decode or crop failure still leaves a
                // usable file at savefile.
                fos = new FileOutputStream(savefile);
                fos.write(mData);
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A write failure only reports -1; decoding, EXIF and message 2 still follow.
                mHandler.sendEmptyMessage(-1);            } catch (IOException e) {
                e.printStackTrace();

                mHandler.sendEmptyMessage(-1);
            } catch (Exception e) {

                mHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
            System.gc();
            Bitmap bMap =null;
            try {
                /*把byte转换成Bitmap*/
                bMap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
                // Example: a 1920x1080 back-camera frame in portrait becomes 1080x1920, and the
                // crop below then yields 1080x1080.
                if(mContext.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT ){
                    Matrix matrix=new Matrix();
                    matrix.reset();
                    if(caremaId==Camera.CameraInfo.CAMERA_FACING_BACK)
                        matrix.postRotate(90);
                    else if(caremaId==Camera.CameraInfo.CAMERA_FACING_FRONT)
                        matrix.postRotate(-90);
                    Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                    bMap=bMapRotate;
                }

                /*调用函数，把原始文件剪裁后生成新图片*/
                // Crops a width-by-width square from the top-left corner. This needs height >=
                // width, which portrait rotation usually provides; otherwise createBitmap throws
                // and the file keeps the raw bytes.
                rectangleBmp=Bitmap.createBitmap(bMap, 0, 0,bMap.getWidth(), bMap.getWidth() );
                File file=new File(savefile);
                // Overwrites the raw file with the rotated, cropped JPEG.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                rectangleBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(picDatas!=null&&picDatas.length>0) {

                try {
                    ExifInterface exif = new ExifInterface(savefile);
                    // Only the sign of this value is used, to choose "S" or "N"; for example
                    // -33500000 gives -33.5 and "S". The tag itself comes from the string
                    // getlats().
                    double lat = picData.getlat()/ 1E6;
                    if (lat < 0.0f) {
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                        lat = -lat;
                    } else {
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                    }
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, picData.getlats());
                    double lon = picData.getlon() / 1E6;
                    if (lon < 0.0f) {
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                        lon = -lon;
                    } else {
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                    }
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, picData.getlons());
                    // Locale.US keeps the digits ASCII, as the EXIF date format expects.
                    exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())));
                    if (rectangleBmp != null) {
                        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, rectangleBmp.getWidth() + "");
                        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, rectangleBmp.getHeight() + "");
                    }
                    // In portrait or landscape, the crop dimensions set above are replaced by the
                    // camera picture size; other orientations keep them.
                    Configuration config = mContext.getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, mPictureSize.height + "");
                        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, mPictureSize.width + "");
                    } else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){

                        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,  mPictureSize.height  + "");
                        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,mPictureSize.width + "");
                    }
                    // Rewrites the file with the tags set above; an IOException here leaves the
                    // JPEG without them.
                    exif.saveAttributes();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sent even after earlier failures, so the handler always gets the path once the
            // argument check passes.
            Message msg=new Message();
            msg.what=2;
            msg.obj=savefile;
            mHandler.sendMessage(msg);
            if (rectangleBmp != null) rectangleBmp.recycle();
            if (bMap != null) bMap.recycle();
        }
        // The result is always null; callers learn the outcome only through Handler messages.
        return null;
    }
}
