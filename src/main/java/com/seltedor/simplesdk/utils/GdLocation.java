/*
 * Wraps the AMap location client in a lazily created single instance that caches the latest fix as
 * strings. init must store an application context before the first get, because the constructor
 * builds the client from that context and sets continuous high-accuracy updates every 2000 ms with
 * address lookup. startLocation begins the updates. The shared listener copies each successful fix
 * into the fields the getters read and passes it to the one registered GetLocationListener as
 * "longitude,latitude". On failure it clears those fields and reports the error text, and a GPS or
 * Wi-Fi fix stops the updates by itself.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GdLocation {
    private static GdLocation instance;
    private String TAG = "GdLocation";

    /**
     * Callback pair for fixes: onSuccess gets "longitude,latitude", onFail gets the error text
     * reported by the client.
     */
    public interface GetLocationListener {
        void onSuccess(String result);

        void onFail(String msg);
    }

    /**
     * Set only by init; it is static so the constructor can read it before any instance exists,
     * and it holds the application context so the long-lived instance keeps no activity.
     */
    private static Context mContext = null;

    /**
     * Cached results, all empty strings until the first successful fix; a failed fix resets
     * province, city, latitude and longitude but leaves district and addrStr from the last
     * success.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private String addrStr = "";
    private String latitude = "";
    private String longitude = "";

    /**
     * Only one listener is kept; each call to getLongitudeLatitude(listener) replaces the previous
     * one.
     */
    private GetLocationListener getLocationListener;

    /**
     * Field initializers, including the listener and the two null client fields, run before this
     * body, so the listener passed to setLocationListener already exists and the assignments made
     * here are not overwritten.
     */
    private GdLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        // 设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);

        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //GPS优先
        mLocationOption.setGpsFirst(true);
        //持续定位
        mLocationOption.setOnceLocation(false);
        //是否等待wifi刷新
        mLocationOption.setOnceLocationLatest(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置网络请求超时时间,单位毫秒
        mLocationOption.setHttpTimeOut(30000);
        //关闭传感器使用
        mLocationOption.setSensorEnable(false);
        //打开wifi
        mLocationOption.setWifiScan(true);
        //开启缓存机制
        mLocationOption.setLocationCacheEnable(true);
        //设置网络请求协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Must run before the first get, since the constructor reads mContext.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Builds the instance on the first call only; later init calls do not rebuild the client, so
     * the context in effect at that first call stays in use.
     */
    public static GdLocation get() {
        if (instance == null) {
            instance = new GdLocation();
        }
        return instance;
    }

    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    /**
     * Runs for each fix while updates are on. Any error code other than LOCATION_SUCCESS takes the
     * failure branch, and a null location is ignored with no callback.
     */
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.d(TAG, "onLocationChanged");
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //可在其中解析amapLocation获取相应内容。
                    int locType = aMapLocation.getLocationType();
                    // GPS and Wi-Fi fixes end the continuous updates; any other location type
                    // leaves them running at the 2000 ms interval, so this listener may be called
                    // again.
                    if (locType == AMapLocation.LOCATION_TYPE_GPS || locType == AMapLocation.LOCATION_TYPE_WIFI) {
                        //此类定位结果返回后,关闭定位
                        stopLocation();
                    }
                    // Stored as text: latitude 30.5 and longitude 114.3 become "30.5" and "114.3",
                    // and the listener then gets "114.3,30.5".
                    latitude = aMapLocation.getLatitude() + "";//获取纬度
                    longitude = aMapLocation.getLongitude() + "";//获取经度
                    float acc = aMapLocation.getAccuracy();//获取精度信息
                    addrStr = aMapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
                    String country = aMapLocation.getCountry();//国家信息
                    province = aMapLocation.getProvince();//省信息
                    city = aMapLocation.getCity();//城市信息
                    district = aMapLocation.getDistrict();//城区信息
                    String street = aMapLocation.getStreet();//街道信息
                    String streetNum = aMapLocation.getStreetNum();//街道门牌号信息
                    String cityCode = aMapLocation.getCityCode();//城市编码
                    String adCode = aMapLocation.getAdCode();//地区编码
                    String aoiName = aMapLocation.getAoiName();//获取当前定位点的AOI信息
                    String buildingId = aMapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                    String floor = aMapLocation.getFloor();//获取当前室内定位的楼层
                    int gpsAccuracyStatus = aMapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                    //获取定位时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    df.format(date);

                    // The listener is called only after the fields are updated, so getters called
                    // inside onSuccess already see the new fix.
                    if (getLocationListener != null)
                        getLocationListener.onSuccess(longitude + "," + latitude);

                    Log.d(TAG, "定位成功：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    Log.d(TAG, "loc=" + aMapLocation.getAddress());
                } else {
                    //定位失败
                    Log.d(TAG, "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // District and addrStr are not cleared here, so they keep the values of the
                    // previous successful fix.
                    province = "";
                    city = "";
                    latitude = "";
                    longitude = "";
                    Log.d(TAG, "定位失败：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                    if (getLocationListener != null)
                        getLocationListener.onFail(aMapLocation.getErrorInfo());
                }
            }
        }
    };

    //开始定位
    public void startLocation() {
        // Resumes delivery after a GPS or Wi-Fi fix has stopped it; the options set in the
        // constructor stay in force.
        mLocationClient.startLocation();
        Log.d(TAG, "定位开始...");
    }

    //停止定位
    public void stopLocation() {
        mLocationClient.stopLocation();
        Log.d(TAG, "定位停止...");
    }

    public String getLocalProvince() {
        return province;
    }

    public String getLocalCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Joins province and city with no separator, so "A" and "B" give "AB"; it is empty before the
     * first fix.
     */
    public String getLocation() {
        return province + city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * 返回经度和纬度（逗号分隔，先经度后纬度）
     */
    public String getLongitudeLatitude() {
        return longitude + "," + latitude;
    }

    /**
     * 实时获取经纬度
     */
    public void getLongitudeLatitude(GetLocationListener listener) {
        // Replaces the stored listener. When a fix is already cached it is reported at once, and
        // later fixes also go to this listener until another call replaces it.
        getLocationListener = listener;
        if (!TextUtils.isEmpty(latitude)) {
            getLocationListener.onSuccess(longitude + "," + latitude);
        }
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * 判断wifi网络是否可用
     */
    private boolean isWifiDataEnable(Context context) throws Exception {
        boolean isWifiDataEnable = false;
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        isWifiDataEnable = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        return isWifiDataEnable;
    }

    /**
     * 计算两点之间的距离
     */
    public static float calculateLineDistance(Double startX, Double startY, Double endX, Double endY) {
        DPoint p1 = new DPoint(startX, startY);//起点
        DPoint p2 = new DPoint(endX, endY);//终点

        // Straight-line distance between the two points as computed by CoordinateConverter; the
        // arguments go into each DPoint in the order given.
        return CoordinateConverter.calculateLineDistance(p1, p2);
    }
}
