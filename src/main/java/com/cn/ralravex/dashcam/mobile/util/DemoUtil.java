/*
 * Builds and caches, per process, the media playback and download plumbing for ExoPlayer. Every
 * lazy getter is static and synchronized on the class, so each shared object is created once, with
 * the Context of whoever asks first. The data source chain is HTTP with cookies, wrapped by a
 * default factory for local schemes, then a read-only cache over the download cache. The download
 * cache, download index and download manager all share one database provider and one storage
 * directory.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.Executors;

public final class DemoUtil {

  private static final String TAG = "DemoUtil";
  public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
  private static final String DOWNLOAD_ACTION_FILE = "actions";

  private static final String USER_AGENT = "ExoPlayerDemo/" + "2.13.3" + " (Linux;"
          + " Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/" + "2.13.3";

  private static final boolean USE_CRONET_FOR_NETWORKING = false;

  /**
   * These fields stay null until their getter first runs and are never reset afterwards.
   */
  private static File downloadDirectory;
  private static Cache downloadCache;
  private static HttpDataSource.Factory httpDataSourceFactory;
  private static DownloadNotificationHelper downloadNotificationHelper;
  private static DownloadManager downloadManager;
  private static DatabaseProvider databaseProvider;

  private static DataSource.Factory dataSourceFactory;

  private DemoUtil() {}

  public static boolean useExtensionRenderers() {
    return false;
  }

  public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensions) {
    // useExtensionRenderers always returns false, so this always resolves to
    // EXTENSION_RENDERER_MODE_OFF whatever preferExtensions is.
    @DefaultRenderersFactory.ExtensionRendererMode
    int extensionRendererMode =
            useExtensionRenderers()
                    ? (preferExtensions
                    ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                    : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                    : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
    // The application context is used so the factory does not keep a reference to an activity.
    return new DefaultRenderersFactory(context.getApplicationContext())
            .setExtensionRendererMode(extensionRendererMode);
  }

  /** Returns a {@link HttpDataSource.Factory}. */
  public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
    if (httpDataSourceFactory == null) {
      // The first call also installs a process-wide default cookie handler that keeps cookies only
      // from the server that set them. The context argument is not used.
      CookieManager cookieManager = new CookieManager();
      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
      CookieHandler.setDefault(cookieManager);
      httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT);
    }
    return httpDataSourceFactory;
  }

  /** Returns a {@link DataSource.Factory}. */
  public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
    if (dataSourceFactory == null) {
      // Using the application context here means the cached factory outlives any activity that
      // first asked for it.
      context = context.getApplicationContext();
      DefaultDataSourceFactory upstreamFactory =
              new DefaultDataSourceFactory(context, getHttpDataSourceFactory(context));
      // Reads go to the download cache first and fall back to network or local sources for
      // anything not cached.
      dataSourceFactory = buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
    }
    return dataSourceFactory;
  }

  public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(
          Context context) {
    if (downloadNotificationHelper == null) {
      downloadNotificationHelper =
              new DownloadNotificationHelper(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
    }
    return downloadNotificationHelper;
  }

  private static synchronized Cache getDownloadCache(Context context) {
    if (downloadCache == null) {
      File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
      // A SimpleCache locks its folder, so only one instance may use it at a time, which is why it
      // is cached here. The no-op evictor means downloaded content is never removed to save space.
      downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
    }
    return downloadCache;
  }

  private static synchronized void ensureDownloadManagerInitialized(Context context) {
    if (downloadManager == null) {

      // Legacy action files are moved into the index before the manager is built, so the manager
      // starts out already seeing those downloads.
      DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider(context));
      upgradeActionFile(context, DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
      // Entries from the tracker file are recorded as already completed, while entries from the
      // plain action file are not.
      upgradeActionFile(context, DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);

      // Up to six downloads can run at once on this pool.
      downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context),
                      getHttpDataSourceFactory(context),
                      Executors.newFixedThreadPool(6));
    }
  }

  private static synchronized void upgradeActionFile(Context context, String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
    try {
      // The old file is deleted after upgrading, and also when upgrading fails. An IOException is
      // only logged, so the manager is still created.
      ActionFileUpgradeUtil.upgradeAndDelete(new File(getDownloadDirectory(context), fileName),
              /* downloadIdProvider= */ null, downloadIndex, /* deleteOnFailure= */ true,
              addNewDownloadsAsCompleted);
    } catch (IOException e) {
      Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
    }
  }

  private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
    if (databaseProvider == null) {
      databaseProvider = new ExoDatabaseProvider(context);
    }
    return databaseProvider;
  }

  private static synchronized File getDownloadDirectory(Context context) {
    if (downloadDirectory == null) {
      // App-specific external storage is preferred; when it is unavailable and returns null,
      // internal files storage is used.
      downloadDirectory = context.getExternalFilesDir(null);
      if (downloadDirectory == null) {
        downloadDirectory = context.getFilesDir();
      }
    }
    return downloadDirectory;
  }

  private static CacheDataSource.Factory buildReadOnlyCacheDataSource(
          DataSource.Factory upstreamFactory, Cache cache) {
    // A null write sink makes the cache read-only, so network reads never add to the download
    // cache. FLAG_IGNORE_CACHE_ON_ERROR sends the read upstream if the cache fails.
    return new CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
  }
}
