package info.zalbebex.pro.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRunnable implements Runnable {

    public final ComicDownloadService service;
    public final ComicDownloadService.DownloadTask task;
    public final int pageIndex;
    public final String url;
    public final String path;
    public final AtomicInteger successCount;
    public final AtomicInteger failCount;
    public final AtomicInteger doneCount;
    public final int totalCount;
    public final CountDownLatch latch;


    public DownloadRunnable(ComicDownloadService service, ComicDownloadService.DownloadTask task, int pageIndex, String url, String path, AtomicInteger successCount, AtomicInteger failCount, AtomicInteger doneCount, int totalCount, CountDownLatch latch) {
        this.service = service;
        this.task = task;
        this.pageIndex = pageIndex;
        this.url = url;
        this.path = path;
        this.successCount = successCount;
        this.failCount = failCount;
        this.doneCount = doneCount;
        this.totalCount = totalCount;
        this.latch = latch;
    }

    @Override
    public void run() {
        //直接访问外部类并且引用一个方法
        ComicDownloadService.dispatchPageDownload(service,task,pageIndex,url,path,successCount,failCount,doneCount,totalCount,latch);

    }
}
