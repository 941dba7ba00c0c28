package com.lanlevel.app;

/**
 * Frame store indexed by frame number; T is whatever parameter object the implementation uses.
 */
public interface IFrameBuffer<T> {

    /**
     * Adds next frame to buffer.
     * @param array
     */
    void addFrame(byte[] array);

    /**
     * Gets frame from buffer by its number, counted from the
     * oldest frame.
     * @param frameNumber
     * @param dst output array, must be large enough to hold a frame.
     */
    void getFrame(long frameNumber, byte[] dst);

    /**
     * Get size of buffer in frames
     */
    long size();

    /**
     * Gets buffer params.
     */
    T getParams();

    /**
     * Sets buffer params.
     */
    void setParams(T params);

    void setOnIFrameBufferEventListener(OnIFrameBufferEventListener listener);

    public interface OnIFrameBufferEventListener {

        /**
         * Buffer start over at specified offsets
         * @param offsets
         */
        void onStartOver(int... offsets);
    }
}
