/*
 * Checks the training screens: the home's featured classrooms, a channel tab, the course list and
 * a course's detail with its video and PDF tabs. Two tests bind a ServerSocket on a free port that
 * accepts connections but never answers, so a tab's load hangs until the socket closes at the end
 * of the try block.
 */
package org.calvoro.ui.discover;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrainingScreensTest extends DiscoverTestBase {

    @Test
    public void trainingHomeOpensAClassroomListAndACourseWithItsLessons() {
        startAtDiscover();
        tap(R.id.line_training);
        waitForText("精选课程");
        assertTrue(texts().containsAll(List.of("钱包安全第一课", "从零搭建节点", "猜你喜欢")));
        tap("TOOL课程");
        waitForText("峰会主题演讲");
        assertTrue(texts().containsAll(List.of("专家访谈", "读懂白皮书", "会议回顾")));
        tap("更多");
        assertTrue(top() instanceof TrainingListActivity);
        waitForText("钱包安全第一课");
        assertTrue(texts().contains("专家访谈"));

        tap("钱包安全第一课");
        assertTrue(top() instanceof TrainingDetailActivity);
        waitForText("5BT");
        assertTrue(texts().containsAll(List.of("学习挖矿", "TOOL学院", "概览")));
        // The course's intro is a web page for course 801, loaded into list_recommend.
        assertEquals(String.format(AppConfigs.TRAIN_INTRO, 801), webUrl(R.id.list_recommend));
        tap("视频");
        waitForText("第1讲：助记词是什么");
        tap("PDF资料");
        waitForText("钱包安全手册");
        assertTrue(texts().contains("PDF · 12页"));
        tap("立即学习");
        assertEquals(server.url() + "/page/doc/wallet-safety.pdf", started().getDataString());
        // Course index 2 loses its subTitle, so the reloaded row must drop the notice it showed
        // before.
        server.list("courses").getJSONObject(2).remove("subTitle");
        tap("PDF资料"); // reloads the tab: the row bound again has no notice
        waitFor(() -> !texts().contains("PDF · 12页"));
    }

    @Test
    public void aCourseWithoutLessonsShowsTheEmptyState() throws Exception {
        startAtDiscover();
        tap(R.id.txt_training_more);
        waitForText("精选课程");
        top().presentFragment(new TrainingDetailActivity(802));
        waitForText("3BT");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("calvoro.server", "http://127.0.0.1:" + silent.getLocalPort());
            tap("PDF资料"); // its first load hangs while the video tab loads
            System.setProperty("calvoro.server", server.url());
            // The video tab then loads from the stub server and must show the empty state while
            // the PDF load still hangs.
            tap("视频");
            waitForText("暂无课程");
        }
    }

    @Test
    public void aFailedTabLoadEndsThatTabsRefresh() throws Exception {
        startAtDiscover();
        tap(R.id.line_training);
        waitForText("精选课程");
        // a server that takes the request and then drops it
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("calvoro.server", "http://127.0.0.1:" + silent.getLocalPort());
            tap("点燃培训");
            waitForText("正在刷新…");
        }
        // Closing the socket ends the hung request, and the tab's refreshing row must then clear.
        waitFor(() -> !texts().contains("正在刷新…"));
    }
}
