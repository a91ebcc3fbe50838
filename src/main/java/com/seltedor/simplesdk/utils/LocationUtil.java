/*
 * Runs single-shot Baidu location requests and caches the last result in static fields that the
 * getters read. init stores the context and initializes the map SDK. startLocation then builds a
 * fresh client that asks for one high-accuracy fix in the bd09ll coordinate type. Each result
 * updates the fields, reports "longitude,latitude" or a failure to the one registered listener and
 * stops that client. It also starts a 10-minute timer that calls startLocation again while a
 * client reference is still held, and stopLocation drops that reference, which ends the cycle.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class LocationUtil {
    /**
     * Stored as given by init and used to build every new LocationClient, so init must run before
     * startLocation.
     */
    private static Context context = null;
    /**
     * The client from the latest startLocation call, or null after stopLocation; the timer checks
     * it to decide whether to keep repeating.
     */
    private static LocationClient locationClient;
    /**
     * These are null until the first result arrives.
     */
    private static String province;
    private static String city;
    private static String district;
    private static String addrStr;
    private static String latitude;
    private static String longitude;

    private static GetLocationListener getLocationListener;

    /**
     * Must run before startLocation, since the SDK is initialized here and each client is built
     * from this context.
     */
    public static void init(Context context) {
        LocationUtil.context = context;
        SDKInitializer.initialize(context);
    }

    /**
     * 开始定位
     */
    public static void startLocation() {
        LocationClientOption mOption = new LocationClientOption();
        
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        mOption.setCoorType("bd09ll");//设置返回经纬度坐标类型，bd09ll：百度经纬度标准坐标系
        // A span of 0 asks for one fix per start, so repeated fixes come only from the timer
        // below.
        mOption.setScanSpan(0);//设置发起定位请求的间隔，单位ms，0代表单次定位
        mOption.setIsNeedAddress(true);//设置需要地址信息
        mOption.setIsNeedLocationDescribe(true);//设置需要地址描述
        mOption.setNeedDeviceDirect(false);//设置不需要设备方向结果
        mOption.setLocationNotify(false);//设置GPS有效时不按1S/1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);//设置stop的时候不杀死定位进程

        mOption.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        mOption.setIsNeedLocationPoiList(true);//设置需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);//设置收集CRASH信息

        // Each call makes a new client and overwrites locationClient; the local copy lets the
        // callback stop the client it belongs to even after the field has changed.
        final LocationClient client = locationClient = new LocationClient(context); //声明LocationClient类
        locationClient.setLocOption(mOption);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Log.i("LocationUtil", "onReceiveLocation");
                //百度地图定位回调
                province = bdLocation.getProvince();
                city = bdLocation.getCity();
                district = bdLocation.getDistrict();
                latitude = bdLocation.getLatitude() + "";
                longitude = bdLocation.getLongitude() + "";
                Log.i("LocationUtil", "loc=" + latitude + "," + longitude);
                addrStr = bdLocation.getAddrStr() + "";
                // A null province is taken as failure; the coordinates themselves are not checked.
                if (province != null) {
                    Log.i("LocationUtil", "定位成功：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    Log.i("LocationUtil", "loc=" + bdLocation.getAddrStr());
                    if (getLocationListener != null)
                        getLocationListener.onSuccess(longitude + "," + latitude);
                    //一次定位成功后停止定位，若间隔一定时间需要重复定位，则需要设置轮询机制
                    client.unRegisterLocationListener(this);
                    // The listener is unregistered before the client stops, so it cannot fire for
                    // this client again; the next fix comes from a new client.
                    client.stop();
                } else {
                    province = "";
                    city = "";
                    latitude = "";
                    longitude = "";
                    Log.i("LocationUtil", "定位失败：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    if (getLocationListener != null)
                        getLocationListener.onFail("定位失败");
                    client.unRegisterLocationListener(this);
                    client.stop();
                }

                //开启每10分钟执行一次定位
                new CountDownTimer(10 * 60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        //每秒回调一次
                        //获取定位状态
                        if (null == locationClient) {// 没有定位实例，则取消定时器
                            // Ends the countdown once stopLocation has cleared the client, so
                            // onFinish never runs and no new request is made.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        //当10分钟过后，执行一次定位
                        if (null != locationClient) {// 存在定位实例，则重新定位
                            // Builds a new client and listener, and its result in turn starts the
                            // next timer.
                            startLocation();
                        }
                    }
                }.start();
            }
        });
        locationClient.start();
        Log.i("LocationUtil", "定位开始...");
    }

    /**
     * 结束定位
     */
    public static void stopLocation() {
        // The client stops and the reference is dropped. A pending timer cancels on its next tick
        // and skips the restart.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    public static String getLocalProvince() {
        return province;
    }

    public static String getLocalCity() {
        return city;
    }

    public static String getDistrict() {
        return district;
    }

    public static String getLocation() {
        // Joins with no separator, so "A" and "B" give "AB".
        return province + city;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static String getLongitudeLatitude() {
        return longitude + "," + latitude;
    }

    public static String getAddrStr() {
        return addrStr;
    }

    /**
     * 实时获取经纬度
     */
    public static void getLongitudeLatitude(GetLocationListener listener) {
        // Replaces the stored listener. A cached latitude triggers onSuccess at once, and later
        // results also go to this listener.
        getLocationListener = listener;
        if (!TextUtils.isEmpty(latitude)) {
            getLocationListener.onSuccess(longitude + "," + latitude);
        }
    }

    /**
     * 计算两点距离-直线距离
     */
    public static double calculateLineDistance(Double sx, Double sy, Double ex, Double ey) {
        // x is the longitude and y the latitude; LatLng takes the latitude first
        LatLng pt1 = new LatLng(sy, sx);
        LatLng pt2 = new LatLng(ey, ex);

        // Straight-line distance between the two LatLng points, as computed by DistanceUtil.
        return DistanceUtil.getDistance(pt1, pt2);
    }

    /**
     * onSuccess receives "longitude,latitude"; onFail receives the fixed failure text set in the
     * location callback.
     */
    public interface GetLocationListener {
        void onSuccess(String result);

        void onFail(String msg);
    }
}
