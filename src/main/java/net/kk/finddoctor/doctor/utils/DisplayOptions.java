/*
 * Lazily builds one DisplayImageOptions for Universal Image Loader and hands the same instance to
 * every caller after the first. All image loads using it therefore share the placeholder, caching
 * and decode settings.
 */
package net.kk.finddoctor.doctor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.kk.finddoctor.doctor.R;

public class DisplayOptions {
    
    /**
     * Null until the first getOption call, and only assigned there.
     */
    private  static DisplayImageOptions options;
    
    public static DisplayImageOptions getOption(){
        if(options==null){
            options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.none_pic) //设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.none_pic) //设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
            
            .showImageOnFail(R.drawable.none_pic) //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
            
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
            
            .build();//构建完成
        }
       
        return options;
    }
}
