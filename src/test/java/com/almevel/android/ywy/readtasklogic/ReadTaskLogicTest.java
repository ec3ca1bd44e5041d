package com.almevel.android.ywy.readtasklogic;

import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.pojo.ReadTaskListVO;
import com.almevel.android.ywy.pojo.ReadTaskVO;
import com.almevel.android.ywy.util.FileUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReadTaskLogicTest {

    @Test
    public void noListYetAndImageOfOnlyItsOwnTask() throws Exception {
        ReadTaskLogic logic = ReadTaskLogic.Instance();
        logic.setReadTaskListVO(null);
        assertNull(logic.getTaskVO(0));
        File paper = new File(FileUtil.getDownLoadPapeDir(), "11.jpg");
        paper.createNewFile();
        ReadTaskVO task = new ReadTaskVO();
        task.setTaskflowid("1");
        assertEquals("", logic.getImgPath(task));
        task.setTaskflowid("11");
        assertEquals(paper.getAbsolutePath(), logic.getImgPath(task));
    }

    @Test
    public void engineSkipsEmptyEntriesAndRetriesEachFailingPaper() throws Exception {
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits.merge(x.getRequestURI().getPath(), 1, Integer::sum);
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new File(FileUtil.getDownLoadPapeDir(), "E.jpg").createNewFile();
        // empty entries first, where the engine's index (kept from earlier lists) falls
        ReadTaskLogic.Instance().setReadTaskListVO(new Gson().fromJson("{taskList:[" + "null,".repeat(20)
                + "{taskflowid:E},{taskflowid:A,picpath:'" + url + "A'},{taskflowid:B,picpath:'" + url + "B'}]}",
                ReadTaskListVO.class));
        DownloadEngine.Instance().start();
        // each paper: the first try and three more
        TestServer.waitFor(() -> hits.getOrDefault("/B", 0) == 4);
        assertEquals(4, (int) hits.get("/A"));
        server.stop(0);
    }
}
