/*
 * Keeps video frames in a preallocated file that is split into a fixed number of pages, each a
 * ring of equal-size frames behind its own header. setParams sizes the file, writes the buffer and
 * page headers and focuses page 0. addFrame then writes frames at the focused page's head and
 * wraps to the page start when the page is full, while nextPage commits the page's header and
 * moves focus on until the last page is done. restore reopens an existing file and reads its
 * headers for reading only, because addFrame does nothing until setParams has run. getFrame and
 * size count frames with one number across all pages in page order, and the shared lock keeps
 * writes, page changes, reads and close from interleaving.
 */
package com.lanlevel.app;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame buffer organized on the disk.
 */
public class DiskFrameBuffer implements IFrameBuffer<DiskFrameBuffer.BufferHeader>, Closeable {
    private final static String TAG = "tag";
    private final static boolean VERBOSE = true;

    private String fileName;
    /**
     * Guards the focused page, the page list and the file position, which addFrame, getFrame,
     * nextPage and close all touch.
     */
    private Object lock = new Object();
    private FileChannel fileChannel;
    private RandomAccessFile raf;

    /**
     * Only setParams sets this, so a buffer opened by restore keeps it false and addFrame ignores
     * every frame.
     */
    private boolean isParamSet = false;

    private BufferHeader bufferHeader;
    /**
     * One entry per page, in page order; getFrame and size walk it to turn a global frame number
     * into a page and a local frame.
     */
    private List<PageHeader> pageHeaders;
    /**
     * The page addFrame writes into; it is null before setParams, once nextPage has committed the
     * last page, and after close.
     */
    private PageHeader focusedPageHeader;

    private OnIFrameBufferEventListener listener;

    /**
     * Constructs DiskFrameBuffer object.
     *
     * @param fileName name of the file to use as a buffer
     */
    public DiskFrameBuffer(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException();
        }
        this.fileName = fileName;
    }

    /**
     * Rebuilds the headers from an existing file. Page frame counts are those that nextPage
     * committed, so only committed pages yield frames to getFrame and size.
     */
    public void restore() {
        try {
            raf = new RandomAccessFile(fileName, "rw");
            readBufferHeader();
            // An empty or truncated file has no header: the buffer stays unset and size() is -1.
            if (bufferHeader == null) {
                return;
            }
            pageHeaders = new ArrayList<PageHeader>(bufferHeader.getPageCount());
            readPageHeaders();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addFrame(byte[] frame) {
        if (!isParamSet) {
            return;
        }
        synchronized (lock) {
            if (focusedPageHeader == null) {
                return;
            }
            // Every frame must be exactly the page's frame size, so frames tile the page with no
            // partial slot.
            if (frame.length != focusedPageHeader.getFrameSize()) {
                throw new IllegalArgumentException();
            }
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(frame);
                long pos = focusedPageHeader.getHeadPosition();
                fileChannel.write(byteBuffer, pos);
                // force(false) pushes the frame data to the device before the head moves, without
                // forcing file metadata.
                fileChannel.force(false);
                pos += focusedPageHeader.getFrameSize();
                // Because pageSize is frameSize times the frame count, the head lands exactly on
                // the page end rather than past it. From the first wrap on, the head marks the
                // oldest frame, which getFrame relies on once the page is committed.
                if (pos == focusedPageHeader.getBufferPageEnd()) {
                    pos = focusedPageHeader.getBufferPageDataStart();
                    focusedPageHeader.setHeadPosition(pos);
                    if (!focusedPageHeader.isStartedOver()) {
                        focusedPageHeader.setStartedOver();
                    }
                    if(listener!=null) {
                        // The listener is told of every wrap, not only the first.
                        listener.onStartOver(focusedPageHeader.getPageNumber());
                    }

                } else {
                    focusedPageHeader.setHeadPosition(pos);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * frameNumber is zero-based over all pages in order: with counts of 10 and 10, frame 12 falls
     * in page 1 as its local frame 2. A number past the total returns with data untouched.
     */
    @Override
    public void getFrame(long frameNumber, byte[] data) {
        // Under the lock, so nextPage or close cannot move the file pointer or drop the headers
        // between the page lookup and the read. After close nothing is read.
        synchronized (lock) {
            if (pageHeaders == null) {
                return;
            }
            PageHeader currentPageHeader = null;
            int frameCount = 0;
            for (PageHeader pageHeader : pageHeaders) {
                long actualFramesInPage = pageHeader.getFrameCount();
                if (frameCount + actualFramesInPage - 1 >= frameNumber) {
                    currentPageHeader = pageHeader;
                    break;
                } else {
                    frameCount += actualFramesInPage;
                }
            }

            if (currentPageHeader == null) {
                return;
            }

            frameNumber -= frameCount;
            // The stored head is the page's oldest frame: a wrapped page keeps it where the next
            // write would have gone, and align moves an unwrapped page's head back to its data
            // start.
            long pageStart = currentPageHeader.getHeadPosition();
            long pageEnd = currentPageHeader.getBufferPageEnd();
            int frameSize = currentPageHeader.getFrameSize();
            long pageSize = currentPageHeader.getPageSize();
            long head = 0;
            long shift = frameNumber * frameSize;
            long initPosition = pageStart + shift;
            if (initPosition < pageEnd) {
                head = initPosition;
            } else {
                // Wraps back into the data area; since the local offset is below pageSize,
                // initPosition / pageEnd is 1 here. E.g. data start 1000, pageSize 500, pageEnd
                // 1500, head 1400, local frame 2 of 100 bytes: 1600 becomes 1100.
                head = initPosition - initPosition / pageEnd * pageSize;
            }
            try {

                raf.seek(head);
                raf.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long size() {
        // -1 marks a buffer with no header, before setParams or after a restore that could not
        // read one.
        if (bufferHeader == null) {
            return -1;
        }
        long totalFrames = 0;
        // Counts are filled in by align when nextPage commits a page, so frames in the
        // still-focused page are not yet included.
        for (PageHeader pageHeader : pageHeaders) {
            totalFrames += pageHeader.getFrameCount();
        }
        return totalFrames;
    }

    @Override
    public BufferHeader getParams() {
        return bufferHeader;
    }

    @Override
    public void setParams(BufferHeader info) {
        if (bufferHeader != null) {
            // Cannot init twice;
            return;
        }
        if (info == null) {
            // Cannot init with null;
            return;
        }
        bufferHeader = info;
        try {
            raf = new RandomAccessFile(fileName, "rw");
            // Preallocates the file so every page offset exists before any frame is written.
            raf.setLength(info.getBufferSize());
            saveBufferHeader();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        fileChannel = raf.getChannel();
        pageHeaders = new ArrayList<PageHeader>(info.getPageCount());
        // Writes every page's empty header and focuses page 0, so addFrame can start at once.
        initPageHeaders(info.getPageSize(), info.getFrameSize());
        isParamSet = true;
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (pageHeaders != null) {
                pageHeaders.clear();
            }
            pageHeaders = null;
            focusedPageHeader = null;
            try {
                // After restore alone there is no channel; closing raf releases the file.
                if (fileChannel != null) {
                    fileChannel.close();
                }
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileChannel = null;
            raf = null;
        }
    }

    @Override
    public void setOnIFrameBufferEventListener(OnIFrameBufferEventListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the six ints of the layout described below at offset 0, big-endian as
     * RandomAccessFile writes them.
     */
    private void saveBufferHeader() {
        try {
            raf.seek(0);
            raf.writeInt(bufferHeader.getFps());
            raf.writeInt(bufferHeader.getBpp());
            raf.writeInt(bufferHeader.getDuration());
            raf.writeInt(bufferHeader.getWidth());
            raf.writeInt(bufferHeader.getHeight());
            raf.writeInt(bufferHeader.getPageCount());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a file too short for six ints, readInt throws an EOFException; it is caught and
     * bufferHeader stays null.
     */
    private void readBufferHeader() {
        try {
            raf.seek(0);
            int fps = raf.readInt();
            int bpp = raf.readInt();
            int duration = raf.readInt();
            int width = raf.readInt();
            int height = raf.readInt();
            int pageCount = raf.readInt();
            bufferHeader = new BufferHeader(fps, bpp, duration, width, height, pageCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Buffer Header Structure:
     * BUFFER_HEADER_SIZE bytes:
     * int32 FPS;
     * int32 bits per pixel;
     * int32 duration (seconds);
     * int32 frame width;
     * int32 frame height;
     * int32 number of pages
     * <p/>
     * Page Header Structure:
     * PAGE_HEADER_SIZE bytes:
     * int64 page size;
     * bool isStartedOver;
     * int64 head position;
     * int32 frame size;
     * int64 frame count;
     * int32 page number;
     * <p/>
     * After buffer header:
     * [buffer header] [page0 header] [page0 data] [page1 header] [page1 data] ...
     */
    public static class BufferHeader {
        public final static int BUFFER_HEADER_SIZE = 24; // 6 int's with 4 bytes each
        private int fps;
        private int bpp;
        private int duration;
        private int width;
        private int height;
        private int pageCount;

        private int frameSize;
        private long pageSize;
        private long bufferSize;
        private int frameCount;

        public BufferHeader(int fps, int bpp, int duration, int width, int height,
                            int pageCount) {
            this.fps = fps;
            this.bpp = bpp;
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.pageCount = pageCount;
            // For example, 640×480 at 12 bits per pixel gives 460800 bytes per frame. Page and
            // buffer sizes are long: three minutes of such frames at 30 fps pass 2^31 bytes.
            this.frameSize = width * height * bpp / 8;
            // Frames per page: fps times seconds, e.g. 30 × 60 = 1800.
            this.frameCount = fps * duration;
            this.pageSize = (long) frameSize * frameCount;
            // Sum of all pages, each being its header plus its frame data.
            this.bufferSize = (pageSize + PageHeader.PAGE_HEADER_SIZE) * pageCount;
        }

        public int getFps() {
            return fps;
        }

        public int getBpp() {
            return bpp;
        }

        public int getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getFrameSize() {
            return frameSize;
        }

        public long getPageSize() {
            return pageSize;
        }

        public long getBufferSize() {
            return bufferSize;
        }

        /**
         * Offset of a page's header: past the buffer header and pageNum whole pages. E.g. pageSize
         * 1000 puts page 2 at 24 + 2 × 1033 = 2090.
         */
        public long getPageStart(int pageNum) {
            return BUFFER_HEADER_SIZE + (pageNum * (pageSize + PageHeader.PAGE_HEADER_SIZE));
        }

        public long getPageEnd(int pageNum) {
            long pageStart = getPageStart(pageNum);
            return pageStart + pageSize + PageHeader.PAGE_HEADER_SIZE;
        }

        public int getFrameCount() {
            return frameCount;
        }
    }


    /**
     * Reads each header at its computed offset in the order commitPageHeader writes; the stored
     * page number is skipped and the loop index used instead.
     */
    private void readPageHeaders() {
        try {
            int bufferPageCount = bufferHeader.getPageCount();
            for (int i = 0; i < bufferPageCount; i++) {
                raf.seek(bufferHeader.getPageStart(i));
                long pageSize = raf.readLong();
                boolean isStartOver = raf.readBoolean();
                long headPosition = raf.readLong();
                int frameSize = raf.readInt();
                long frameCount = raf.readLong();
                PageHeader pageHeader = new PageHeader(pageSize, isStartOver, headPosition, frameSize, i, frameCount);
                pageHeaders.add(pageHeader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs align first, so the stored frame count and head describe the page as getFrame expects
     * to find it.
     */
    private void commitPageHeader(PageHeader pageHeader) {
        try {
            pageHeader.align();
            long position = pageHeader.getBufferPageHeaderStart();
            raf.seek(position);
            raf.writeLong(pageHeader.getPageSize());
            raf.writeBoolean(pageHeader.isStartedOver());
            raf.writeLong(pageHeader.getHeadPosition());
            raf.writeInt(pageHeader.getFrameSize());
            raf.writeLong(pageHeader.getFrameCount());
            raf.writeInt(pageHeader.getPageNumber());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the focused page and moves focus to the next one. Once the last page is committed it
     * clears focus and returns false, after which addFrame drops frames; it also returns false if
     * nothing is focused.
     */
    public boolean nextPage() {
        synchronized (lock) {
            if (focusedPageHeader == null) {
                return false;
            }
            int focusedPageNumber = focusedPageHeader.getPageNumber();
            commitPageHeader(focusedPageHeader);
            int bufferPageCount = bufferHeader.getPageCount();
            if (focusedPageNumber == bufferPageCount - 1) {
                focusedPageHeader = null;
                return false;
            }
            focusedPageHeader = pageHeaders.get(++focusedPageNumber);
            return true;
        }
    }

    private void initPageHeaders(long pageSize, int frameSize) {
        int bufferPageCount = bufferHeader.getPageCount();
        for (int i = 0; i < bufferPageCount; i++) {
            // A head of 0 makes the constructor place the head at this page's data start.
            PageHeader pageHeader = new PageHeader(pageSize, false, 0, frameSize, i, 0);
            pageHeaders.add(pageHeader);
            commitPageHeader(pageHeader);
        }
        focusedPageHeader = pageHeaders.get(0);

    }

    /**
     * Page Header Structure:
     * PAGE_HEADER_SIZE bytes:
     * int64 page size;
     * bool isStartedOver;
     * int64 head position;
     * int32 frame size;
     * int64 frame count;
     * int32 page number;
     */
    public static class PageHeader {
        private final static String TAG = "tag";
        /**
         * 8 + 1 + 8 + 4 + 8 + 4 bytes, matching the fields commitPageHeader writes in that order.
         */
        public final static int PAGE_HEADER_SIZE = 33;
        private long pageSize;
        private boolean isStartedOver;
        private long headPosition;
        private int frameSize;

        private int pageNumber;

        private long bufferPageHeaderStart;
        private long bufferPageDataStart;
        private long bufferPageEnd;

        private long frameCount;

        public PageHeader(long pageSize, boolean isStartedOver, long headPosition, int frameSize, int pageNumber, long frameCount) {
            // Same offset as BufferHeader.getPageStart for this page number.
            this.bufferPageHeaderStart = BufferHeader.BUFFER_HEADER_SIZE + ((pageSize + PAGE_HEADER_SIZE) * pageNumber);
            this.bufferPageDataStart = bufferPageHeaderStart + PAGE_HEADER_SIZE;
            this.bufferPageEnd = bufferPageDataStart + pageSize;
            this.pageSize = pageSize;
            this.isStartedOver = isStartedOver;
            // A real head can never be 0, since data begins after both headers, so 0 stands for
            // the data start.
            if (headPosition == 0) {
                this.headPosition = bufferPageDataStart;
            } else {
                this.headPosition = headPosition;
            }
            this.frameSize = frameSize;
            this.pageNumber = pageNumber;
            this.frameCount = frameCount;
        }

        public long getPageSize() {
            return pageSize;
        }

        public boolean isStartedOver() {
            return isStartedOver;
        }

        private void setStartedOver() {
            this.isStartedOver = true;
        }

        public long getHeadPosition() {
            return headPosition;
        }

        private void setHeadPosition(long headPosition) {
            this.headPosition = headPosition;
        }

        public int getFrameSize() {
            return frameSize;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public long getBufferPageHeaderStart() {
            return bufferPageHeaderStart;
        }

        public long getBufferPageDataStart() {
            return bufferPageDataStart;
        }

        public long getBufferPageEnd() {
            return bufferPageEnd;
        }

        public long getFrameCount() {
            return frameCount;
        }

        /**
         * Turns the live head into what is stored. A wrapped page holds a full pageSize /
         * frameSize frames and keeps its head at the oldest frame. An unwrapped page holds the
         * frames written so far, e.g. a head 300 bytes past the data start with 100-byte frames
         * gives 3, and its head returns to the data start, where its first frame lies.
         */
        private void align() {
            this.frameCount = isStartedOver ? pageSize / frameSize : (headPosition - bufferPageDataStart) / frameSize;
            if (!isStartedOver) {
                headPosition = bufferPageDataStart;
            }
        }
    }
}
