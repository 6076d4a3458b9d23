/*
 * Handles the lifecycle of the splash-screen ad request for an AdTask. The start, end, error and
 * cancel callbacks write status codes to the task. onMsgResult decodes the UTF-8 JSON reply into
 * an AdResult. If the reply has an image or GIF URL and ads are not switched off, it prefetches
 * those URLs into Fresco's disk cache through reflection and then stores the ad fields as one JSON
 * string through GlobalEnv. A parsed reply without any usable URL clears that stored string to
 * empty.
 */
package com.lantalio.atom.attemper.ad;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.SwitchEnv;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

import java.lang.reflect.Method;

public class AdCallback implements TaskCallback {

    /**
     * Task whose status the callbacks update; when null, the status callbacks do nothing.
     */
    private AdTask mTask = null;
    
    public AdCallback(AdTask task) {
        mTask = task;
    }
    
    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        // A null result changes nothing: the cached splash ad keeps its previous value.
        byte[] result = (byte[])conductor.getResult();
        if (result != null) {
            try {
                String data = new String(result, "utf-8");
                QLog.w(data);
                
                AdResult adResult = JsonUtils.parseObject(data, AdResult.class);
                // At least one non-empty URL is required; a null parse, missing data or two empty
                // URLs all take the else branch and clear the cached ad.
                if (adResult != null && adResult.data != null &&
                        (!TextUtils.isEmpty(adResult.data.imgUrl) || !TextUtils.isEmpty(adResult.data.gifUrl))) {
                    //预处理启动页
                    if (!SwitchEnv.getInstance().isCloseAd()) {
                        // Reflection keeps Fresco out of this class's compile-time dependencies;
                        // if any lookup or invoke throws, the catch below swallows it and the
                        // splash data is not cached.
                        Class<?> frescoClz = Class.forName("com.facebook.drawee.backends.pipeline.Fresco");
                        Method getImagePipeline = frescoClz.getDeclaredMethod("getImagePipeline");
                        Object imagePipeline = getImagePipeline.invoke(null);
                        
                        Class<?> imageRequestClz = Class.forName("com.facebook.imagepipeline.request.ImageRequest");
                        Class<?> imagePipelineClz = Class.forName("com.facebook.imagepipeline.core.ImagePipeline");
                        
                        if (!TextUtils.isEmpty(adResult.data.imgUrl)) {
                            Method fromUri = imageRequestClz.getDeclaredMethod("fromUri", String.class);
                            Object imageRequest = fromUri.invoke(null, adResult.data.imgUrl);
                            // prefetchToDiskCache takes the request plus a caller context object,
                            // which is passed as null here.
                            Method prefetchToDiskCache = imagePipelineClz.getDeclaredMethod("prefetchToDiskCache", imageRequestClz, Object.class);
                            prefetchToDiskCache.invoke(imagePipeline, imageRequest, null);
                        }
                        
                        if (!TextUtils.isEmpty(adResult.data.gifUrl)) {
                            Method fromUri = imageRequestClz.getDeclaredMethod("fromUri", String.class);
                            Object imageRequest = fromUri.invoke(null, adResult.data.gifUrl);
                            Method prefetchToDiskCache = imagePipelineClz.getDeclaredMethod("prefetchToDiskCache", imageRequestClz, Object.class);
                            prefetchToDiskCache.invoke(imagePipeline, imageRequest, null);
                        }
                        
                        //缓存数据
                        JSONObject json = new JSONObject();
                        // Written only after both prefetch calls return without throwing, so a
                        // failure leaves the earlier stored value in place.
                        json.put("imgUrl", adResult.data.imgUrl);
                        json.put("startDate", adResult.data.startDate);
                        json.put("endDate", adResult.data.endDate);
                        json.put("clickUrl", adResult.data.clickUrl);
                        json.put("gifUrl", adResult.data.gifUrl);
                        GlobalEnv.getInstance().putSplashAdUrl(json.toJSONString());
                    }
                } else {
                    GlobalEnv.getInstance().putSplashAdUrl("");
                }
            } catch(Throwable e) {
                QLog.d("yjytest", "error when prefetch img");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        if (mTask != null) {
            // Codes written by the callbacks: 1 on start, 2 on end, 3 on error and 0 on cancel.
            mTask.setStatus((byte) 3);
        }
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        if (mTask != null) {
            mTask.setStatus((byte) 1);
        }
    }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
        if (mTask != null)
            mTask.setStatus((byte) 2);
    }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
        if (mTask != null)
            mTask.setStatus((byte) 0);
    }
    
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) { }

}
