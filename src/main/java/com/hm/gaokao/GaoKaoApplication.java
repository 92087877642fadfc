/*
 * Acts as the process-wide Application object. On creation it builds a bitmap cache with memory
 * and disk levels in a GaoKaoCache directory. It loads feature and ad flags from one private
 * SharedPreferences file into static fields, and registers itself for preference changes so the
 * cached area stays current. Other code reaches the instance through getApplication and uses it as
 * a settings store and as a registry for collection-change listeners. It also offers static
 * helpers for the exam countdown, random numbers, major-type icons and hiding the keyboard.
 * Setters commit synchronously, and the flag setters also update the matching static field.
 */
package com.hm.gaokao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import uk.co.senab.bitmapcache.BitmapLruCache;
import com.hm.gaokao.data.GaoKaoDate;
import com.hm.gaokao.logic.HtmlUnit;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 自定义的应用程序Application类. <br/>
 * 实现全局初始化等需要要求。
 */
public class GaoKaoApplication extends Application
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String PREFS_NAME = "com.hm.gaokao.PrefsFile";
    /**
     * All keys below are read and written in the PREFS_NAME file; changing a key string leaves
     * values already stored under the old key unreachable.
     */
    public static final String KEY_BOOTTIME = "boottime";
    public static final String KEY_AREA = "area";
    public static final String KEY_GF = "gaokao_g";
    public static final String KEY_XUEKEPG = "gaokao_gg";
    public static final String KEY_DELETEAD = "deleteAD";
    public static final String KEY_FIRST = "first";
    public static final String KEY_SHOWADTIME = "nopic";
    public static final String KEY_SHOWADHINT = "showadhint";
    public static final String COLLEGE_MAIN_GUIDE = "collegemain_guide";
    public static final String XUEKE_GUIDE = "xueke_guide";
    public static final String WU_XUEKE_GUIDE = "wu_xueke_guide";
    
    public static final String KEY_MARK = "eoe";
    public static final String KEY_GAOKAO1 = "gaokao1";
    public static final String KEY_GAOKAO2 = "gaokao2";
    public static final String KEY_GAOKAO3 = "gaokao3";
    public static final String KEY_GAOKAO4 = "gaokao4";
    public static final String KEY_GAOKAO5 = "gaokao5";
    public static final String KEY_GAOKAO6 = "gaokao6";
    public static final String KEY_GAOKAO7 = "gaokao7";
    public static final int COMMENT_POINT = 51;
    public static boolean mIsConfigShowAd = true;
    public static boolean mIsShowAdHint = false;
    /**
     * One unlock flag per entry of GaoKaoKeys/GaoKaoValues: InitGaoKaoOpenUp loads them and
     * setGaoKaoOpenUp sets them, so flag N pairs with array index N-1.
     */
    public static boolean mGaoKao_1 = false;
    public static boolean mGaoKao_2 = false;
    public static boolean mGaoKao_3 = false;
    public static boolean mGaoKao_4 = false;
    public static boolean mGaoKao_5 = false;
    public static boolean mGaoKao_6 = false;
    public static boolean mGaoKao_7 = false;
    public static int mDeleteAdPoint = 100; // 删除广告所需分数
    public static int mTotalPoint = 0;
    public static int mFuncPoint = 60; // 开启功能分数
    /**
     * These three flags are loaded in onCreate and updated by their setters; assigning a field
     * directly does not persist anything.
     */
    public static boolean mIsDeleteAd = false; // 是否删除广告
    public static boolean mIsOpenGuFen = false; // 是否开通估分功能
    public static boolean mIsOpenXueKePG = false; // 是否开通学科评估
    /* 开通高考功能索引 */
    public static String[] GaoKaoValues = { "SearchCollege", "SearchAreaTDX",
        "GuFen", "XueKePGPM", "CollegePM", "AreaCollegePM", "XueKePM" };
    /**
     * Parallel to GaoKaoValues: a feature counts as unlocked only when the preference under
     * GaoKaoKeys[i] holds exactly GaoKaoValues[i], so both arrays must keep the same length and
     * order.
     */
    public static String[] GaoKaoKeys = { KEY_GAOKAO1, KEY_GAOKAO2, KEY_GAOKAO3,
        KEY_GAOKAO4, KEY_GAOKAO5, KEY_GAOKAO6, KEY_GAOKAO7 };

    /**
     * Built once in onCreate; getBitmapCache returns null if asked earlier.
     */
    private BitmapLruCache mCache;
    /**
     * Serves as the disk cache location and as the directory that getDiskCacheLen and
     * clearDiskCache scan.
     */
    private String mCachePath;
    /**
     * Both listener sets are created in onCreate, so the add/remove methods must not run before
     * it.
     */
    private Set<OnTableChangedListener> mTabChangedListeners = null;
    private Set<OnCollectChangedListener> mCollectChangedListeners = null;
    public SharedPreferences mSetting = null;
    /**
     * Cached area name, refreshed by onSharedPreferenceChanged and lazily by getArea.
     */
    public String mArea = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mTabChangedListeners = new HashSet<OnTableChangedListener>();

        // 初始化Bitmap缓存
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // Chosen only when external storage is mounted; otherwise the app-private files
            // directory is used, so the cache path can differ between launches.
            mCachePath = Environment.getExternalStorageDirectory()
                    + "/GaoKaoCache";
        } else {
            mCachePath = getFilesDir() + "/GaoKaoCache";
        }
        File cacheLocation = new File(mCachePath);
        // The mkdirs result is ignored; it is false whenever the directory already exists, which
        // is the normal case after the first launch.
        cacheLocation.mkdirs();
        
        BitmapLruCache.Builder builder = new BitmapLruCache.Builder(this);
        // The memory cache limit is derived from the heap size, and disk entries go to
        // cacheLocation.
        builder.setMemoryCacheEnabled(true)
            .setMemoryCacheMaxSizeUsingHeapSize();
        builder.setDiskCacheEnabled(true).setDiskCacheLocation(cacheLocation);
        mCache = builder.build();

        // These flags are read before mSetting is assigned; that works because each helper opens
        // the preferences file itself.
        mIsDeleteAd = isDeleteAd();
        mIsOpenGuFen = isOpenGufen();
        mIsOpenXueKePG = isOpenXueKePG();
        
        /** 获取985大学列表 **/
        HtmlUnit.get985Colleges(this);
        
        mSetting = getSharedPreferences();
        // Registration lets setArea, or any other writer of KEY_AREA, refresh mArea through
        // onSharedPreferenceChanged.
        mSetting.registerOnSharedPreferenceChangeListener(this);
        mArea = getAreaFromSetting();
        
        mCollectChangedListeners = new HashSet<OnCollectChangedListener>();
        
        // Runs last, so the seven unlock flags hold stored values before any activity starts.
        GaoKaoApplication.this.InitGaoKaoOpenUp();
    }
    
    public String getArea() {
        // A null or empty cache re-reads the setting, whose default is the area name in
        // getAreaFromSetting; the result is empty only if an empty string was stored.
        if (TextUtils.isEmpty(mArea)) {
            mArea = getAreaFromSetting();
        }
        
        return mArea;
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * 获取这个app保存图片的目录大小
     * 
     * @return bytes
     */
    public long getDiskCacheLen() {
        File file = new File(mCachePath);

        long length = 0;
        // listFiles returns null when the path is not a readable directory, which yields 0;
        // otherwise only the direct entries are summed and subdirectories are not descended.
        File[] allFiles = file.listFiles();
        if (allFiles != null) {
            for (File data : allFiles) {
                long len = data.length();
                length += len;
            }
        } else {
            return 0;
        }

        return length;
    }

    /**
     * 清除图片缓存所有的图片列表
     * 
     * @return 返回清理出来的空间
     */
    public long clearDiskCache() {
        File file = new File(mCachePath);

        long length = 0;
        File[] allFiles = file.listFiles();
        if (allFiles != null) {
            // Only entries whose delete succeeds are counted, so the result is the space actually
            // freed; a non-empty subdirectory fails to delete and adds nothing. The in-memory
            // level of mCache is not touched.
            for (File data : allFiles) {
                long len = data.length();

                if (data.delete()) {
                    length += len;
                }
            }
        } else {
            return 0;
        }

        return length;
    }

    public BitmapLruCache getBitmapCache() {
        return mCache;
    }

    public static GaoKaoApplication getApplication(Context context) {
        // The cast holds only while the manifest names this class as the application; any Context
        // from this app then yields the same instance.
        return (GaoKaoApplication) context.getApplicationContext();
    }

    /**
     * 读取是否是第一次使用
     */
    public boolean isFirstUse() {
        if (mSetting == null)
            mSetting = getSharedPreferences();

        // Defaults to true, so a fresh install reports first use until setIsFirstUse(false) is
        // committed.
        return mSetting.getBoolean(KEY_FIRST, true);
    }

    /**
     * 设置是否是第一次使用
     */
    public void setIsFirstUse(boolean is) {
        if (mSetting == null)
            mSetting = getSharedPreferences();

        SharedPreferences.Editor editor = mSetting.edit();
        editor.putBoolean(KEY_FIRST, is);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * 获取版本号
     */
    public String getVersionName() {
        String version = "";

        try {
            String pkName = getApplicationContext().getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(pkName, 0);
            // Stays the empty string when the package lookup throws.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    
    public void addTableChangedListener(OnTableChangedListener l) {
        mTabChangedListeners.add(l);
    }
    
    public void removeTableChangedListener(OnTableChangedListener l) {
        mTabChangedListeners.remove(l);
    }
    
    public boolean isShowAdHint() {
        if (mSetting == null)
            mSetting = getSharedPreferences();
        // Defaults to true, so the hint shows until false is stored.
        return mSetting.getBoolean(KEY_SHOWADHINT, true);
    }
    
    public void setShowAdHint(boolean is) {
        if (mSetting == null)
            mSetting = getSharedPreferences();
        SharedPreferences.Editor editor = mSetting.edit();
        editor.putBoolean(KEY_SHOWADHINT, is);
        editor.commit();
    }
    
    public int getBootTime() {
        if (mSetting == null)
            mSetting = getSharedPreferences();
        // Returns 0 when no value has been stored yet.
        return mSetting.getInt(KEY_BOOTTIME, 0);
    }
    
    public void setBootTime(int time) {
        if (mSetting == null)
            mSetting = getSharedPreferences();
        SharedPreferences.Editor editor = mSetting.edit();
        editor.putInt(KEY_BOOTTIME, time);
        editor.commit();
    }
    
    public String getAreaFromSetting() {
        if (mSetting == null) {
            mSetting = getSharedPreferences();
        }
        // Falls back to a fixed area name when none has been saved.
        return mSetting.getString(KEY_AREA, "北京");
    }
    
    public void setArea(String area) {
        if (mSetting == null) {
            mSetting = getSharedPreferences();
        }
        SharedPreferences.Editor editor = mSetting.edit();
        editor.putString(KEY_AREA, area);
        editor.commit();
    }
    
    public static int getMajorTypeRes(String majorType) {
        // Only the leading character is tested and the checks run in order, first match wins: a
        // type starting with 理 gets the same icon as 工, and anything unmatched, including an empty
        // string, gets R.drawable.t. A null argument throws.
        if (majorType.startsWith("综")) {
            return R.drawable.zong;
        } else if (majorType.startsWith("工") || majorType.startsWith("理")) {
            return R.drawable.gong;
        } else if (majorType.startsWith("农")) {
            return R.drawable.nong;
        } else if (majorType.startsWith("林")) {
            return R.drawable.lin;
        } else if (majorType.startsWith("医")) {
            return R.drawable.yi;
        } else if (majorType.startsWith("师")) {
            return R.drawable.shi;
        } else if (majorType.startsWith("财")) {
            return R.drawable.cai;
        } else if (majorType.startsWith("政")) {
            return R.drawable.zheng;
        } else if (majorType.startsWith("体")) {
            return R.drawable.ti;
        } else if (majorType.startsWith("语")) {
            return R.drawable.yu;
        } else if (majorType.startsWith("军")) {
            return R.drawable.jun;
        } else if (majorType.startsWith("民")) {
            return R.drawable.min;
        } else if (majorType.startsWith("艺")) {
            return R.drawable.yishu;
        } else {
            return R.drawable.t;
        }
    }
    
    public static void hideInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focus
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Only the area is mirrored in memory; other keys are read from preferences on demand.
        if (key.equals(KEY_AREA)) {
            mArea = getAreaFromSetting();
        }
    }
    
    public static GaoKaoDate getGaoKaoDate() {
        GaoKaoDate data = new GaoKaoDate();
        
        Date date = new Date();
        
        
        int todayDate = date.getDate();
        // Date months are zero-based, so 5 is June and days 7 to 30 of June take this branch. Days
        // 7 to 9 get first/second/third-day texts; June 10 gives days = 1 and a passed-days text.
        if (date.getMonth() == 5 && todayDate >= 7) {
            data.type = GaoKaoDate.TYPE_IMPORTANT;
            // getYear counts from 1900, hence the offset.
            data.year = date.getYear() + 1900;
            if (todayDate == 7) {
                data.hinttext = "今天是" + data.year + "年高考第一天";
            } else if (todayDate == 8) {
                data.hinttext = "今天是" + data.year + "年高考第二天";
            } else if (todayDate == 9) {
                data.hinttext = "今天是" + data.year + "年高考第三天";
            } else {
                int days = todayDate - 9;
                data.hinttext = data.year + "年高考已过去了" + days + "天";
            }
        } else {
            data.type = GaoKaoDate.TYPE_NORMAL;
            // January to June 6 count toward this year's exam; every later month toward next year's.
            if (date.getMonth() <= 5) {
                data.year = date.getYear() + 1900;
            } else {
                data.year = date.getYear() + 1900  + 1;
            }
            // Both dates start from epoch 0 and go through the same setter sequence, so their
            // time-of-day parts match and the difference is a whole number of days.
            Date gaokao = new Date(); 
            gaokao.setTime(0);
            gaokao.setYear(data.year - 1900);
            gaokao.setMonth(5);
            gaokao.setDate(7);
            
            Date now = new Date();
            now.setTime(0);
            now.setYear(date.getYear());
            now.setMonth(date.getMonth());
            now.setDate(date.getDate());
            
            // (diff - 1) / dayMs + 1 rounds a positive difference up. From June 1 to June 7 the
            // diff is 518400000 ms, (518400000 - 1) / 86400000 = 5, plus 1 = 6; a diff one DST
            // hour short still gives 6.
            long time = (gaokao.getTime() - now.getTime() - 1) / (24 * 3600 * 1000) + 1;
            data.hinttext = String.valueOf(time) + "天";
        }

        return data;
    }
    
    public void InitGaoKaoOpenUp() {
        if (mSetting == null) {
            mSetting = getSharedPreferences();
        }
        
        // A missing key yields the empty string, which matches no GaoKaoValues entry, so every
        // unlock starts false.
        String value = mSetting.getString(GaoKaoKeys[0], "");
        mGaoKao_1 = value.equals(GaoKaoValues[0]);
        
        value = mSetting.getString(GaoKaoKeys[1], "");
        mGaoKao_2 = value.equals(GaoKaoValues[1]);

        value = mSetting.getString(GaoKaoKeys[2], "");
        mGaoKao_3 = value.equals(GaoKaoValues[2]);

        value = mSetting.getString(GaoKaoKeys[3], "");
        mGaoKao_4 = value.equals(GaoKaoValues[3]);

        value = mSetting.getString(GaoKaoKeys[4], "");
        mGaoKao_5 = value.equals(GaoKaoValues[4]);

        value = mSetting.getString(GaoKaoKeys[5], "");
        mGaoKao_6 = value.equals(GaoKaoValues[5]);
        
        value = mSetting.getString(GaoKaoKeys[6], "");
        mGaoKao_7 = value.equals(GaoKaoValues[6]);
    }
    
    public boolean setGaoKaoOpenUp(int index) {
        // index is one-based: 1..7 is accepted and shifted to 0..6, e.g. 3 stores GuFen under
        // gaokao3 and sets mGaoKao_3; out-of-range input returns false without writing.
        if (index <= 0 || index > 7) return false;
        index = index -1;
        
        if (mSetting == null) {
            mSetting = getSharedPreferences();
        }
        
        SharedPreferences.Editor editor = mSetting.edit();

        // The stored value, not a boolean, is what InitGaoKaoOpenUp compares on the next launch.
        editor.putString(GaoKaoKeys[index], GaoKaoValues[index]);
        editor.commit();
        
        switch (index) {
            case 0: mGaoKao_1 = true;break;
            case 1: mGaoKao_2 = true;break;
            case 2: mGaoKao_3 = true;break;
            case 3: mGaoKao_4 = true;break;
            case 4: mGaoKao_5 = true;break;
            case 5: mGaoKao_6 = true;break;
            case 6: mGaoKao_7 = true;break;
        }
        
        return true;
    }
    
    /* 这部分代码是为了系统间接通信 */
    public void setIsCollectChanged(boolean isCollected, int id) {
        // Calls every registered listener synchronously on the caller's thread, in HashSet order,
        // which is unspecified; adding the same listener twice registers it once.
        for (OnCollectChangedListener l : mCollectChangedListeners) {
            l.OnCollectChanged(isCollected, id);
        }
    }
    
    public void addCollectChangedListener(OnCollectChangedListener l) {
        mCollectChangedListeners.add(l);
    }
    
    public void removeCollectChangedListener(OnCollectChangedListener l) {
        mCollectChangedListeners.remove(l);
    }
    
    /**
     * 得到随机值
     */
    public static int getRandom(int length) {
        // A new Random is made per call; the result lies in 0..length-1, and nextInt throws
        // IllegalArgumentException when length is zero or negative.
        Random rand = new Random();
        return rand.nextInt(length);
    }
    
    public static int getRandom(int min, int max) {
        // The result lies in [min, max), e.g. (5, 8) yields 5, 6 or 7; max must exceed min, and
        // max - min can overflow for very wide ranges.
        int res = getRandom(max - min);
        return min + res;
    }

    /**
     * 获取是否删除广告
     */
    public boolean isDeleteAd() {
        // Opens the preferences directly rather than through mSetting, so it can run during
        // onCreate before mSetting is assigned.
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_DELETEAD,
                        false);
    }
    
    /**
     * 设置是否删除广告
     */
    public void setIsDeleteAd(boolean is) {
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.putBoolean(KEY_DELETEAD, is);
        editor.commit();

        // Static mirror updated after the write, so readers of mIsDeleteAd see the new state
        // without another preferences read.
        mIsDeleteAd = is;
    }
    
    public boolean isShowCollegeMainGuide() {
        // The guide flags default to true, meaning a guide shows until its setter stores false.
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(COLLEGE_MAIN_GUIDE,
                        true);
    }
    
    public void setIsShowCollegeMainGuide(boolean is) {
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(COLLEGE_MAIN_GUIDE, is);
        editor.commit();
    }
    
    public boolean isShowXueKeGuide() {
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(XUEKE_GUIDE,
                        true);
    }
    
    public void setIsShowXueKeGuide(boolean is) {
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(XUEKE_GUIDE, is);
        editor.commit();
    }
    
    public boolean isShowWuXueKeGuide() {
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(WU_XUEKE_GUIDE,
                        true);
    }
    
    public void setIsShowWuXueKeGuide(boolean is) {
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(WU_XUEKE_GUIDE, is);
        editor.commit();
    }
    
    /**
     * 获取是否开通估分功能
     */
    public boolean isOpenGufen() {
        // Defaults to false: the estimation feature stays closed until setIsOpenGufen(true).
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_GF,
                        false);
    }
    
    /**
     * 设置是否开通估分功能
     */
    public void setIsOpenGufen(boolean is) {
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.putBoolean(KEY_GF, is);
        editor.commit();

        mIsOpenGuFen = is;
    }
    
    /**
     * 获取是否开通学科评估功能
     */
    public boolean isOpenXueKePG() {
        return 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_XUEKEPG,
                        false);
    }
    
    /**
     * 设置是否开通学科评估功能
     */
    public void setIsOpenXueKePG(boolean is) {
        // Same write-then-mirror pattern as setIsDeleteAd, here for the subject-evaluation flag.
        SharedPreferences setting = 
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.putBoolean(KEY_XUEKEPG, is);
        editor.commit();

        mIsOpenXueKePG = is;
    }
}
