/*
 * Lets a pipeline stage put output buffers of type T in and take them out again.
 */
package net.synemex.videoeditor.pipeline;

public interface Provider<T> {

    void enqueueOutputBuffer(T buffer);

    T dequeueOutputBuffer();
}
