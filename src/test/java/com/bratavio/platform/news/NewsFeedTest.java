package com.bratavio.platform.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.java.status.Section;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.devicestate.info.ServiceManager;
import com.bratavio.platform.news.items.NewsController;
import com.bratavio.platform.news.items.database.NewsDatabase;
import com.bratavio.platform.news.services.NewsJobService;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        System.clearProperty(LinkInfo.SERVER_URL_PROPERTY);
    }

    /** The news server is this machine: a feed file made for the test, served on 127.0.0.1. */
    private AtomicInteger serveFeed() throws IOException {
        final byte[] feed = (System.currentTimeMillis() + "|false|http://127.0.0.1/item|Feed item made for the test\n").getBytes("UTF-8");
        final AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/messenger/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.sendResponseHeaders(200, feed.length);
                exchange.getResponseBody().write(feed);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(LinkInfo.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return requests;
    }

    /**
     * Behind the licence gate: what ServiceManager.setMute does for a licensed section, which marks
     * it running (ApplicationManager.isEnabledAt) and calls its start hook.
     */
    public static Section startSection(int id) throws Exception {
        Field running = ServiceManager.class.getDeclaredField("running");
        running.setAccessible(true);
        ((boolean[]) running.get(ApplicationManager.getInstance().getExtendedCallback()))[id] = true;
        Section section = ApplicationManager.getInstance().getFlagStore().getSection(id);
        section.onExit();
        return section;
    }

    @Test
    public void newsSectionStartDownloadsTheFeedAndSchedulesTheNextDownload() throws Exception {
        AtomicInteger requests = serveFeed();
        AppInitializer.initialize();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the download task runs as the looper idles

        Section news = startSection(16);
        ShadowLooper.idleMainLooper();
        assertEquals(true, requests.get() > 0);
        assertEquals("Feed item made for the test", new NewsController().getNews().getMessage());
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertEquals(NewsConstants.newsTimeoutMillis, jobs.getPendingJob(351).getMinLatencyMillis());

        news.onEnter(); // the section's stop
        assertNull(jobs.getPendingJob(351));
    }

    @Test
    public void unlicensedNewsJobFetchesNothingAndTheListStaysEmpty() throws Exception {
        AtomicInteger requests = serveFeed();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // normal permission of the manifest, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);

        NewsJobService service = Robolectric.buildService(NewsJobService.class).create().get();
        service.onStartJob(null);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // the messenger service (16) is locked until the licence is activated: no download is tried
        assertEquals(0, requests.get());

        Activity news = Robolectric.buildActivity(ScrNewsHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, news.findViewById(R.id.viewBlank).getVisibility());
    }

    @Test
    public void feedFetchedBehindTheGateIsListedAndItsItemOpens() throws Exception {
        serveFeed();
        AppInitializer.initialize();
        // behind the gate (service 16 running): the download step of NewsUpdater.NewsAsyncTask
        Method download = Class.forName("com.bratavio.platform.news.items.NewsUpdater").getDeclaredMethod("downloadNews");
        download.setAccessible(true);
        assertNotNull(download.invoke(null));
        assertEquals("Feed item made for the test", new NewsController().getNews().getMessage());

        Activity news = Robolectric.buildActivity(ScrNewsHome.class).setup().get();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.newsList);
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, news.findViewById(R.id.viewBlank).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Feed item made for the test", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals("http://127.0.0.1/item", opened.getBundleExtra("EXTRA_FRAGMENT_ARGS").getString("URI"));
        assertEquals(true, NewsDatabase.getInstance().getNewsStatusList().get(0).read); // stored as read
    }
}
