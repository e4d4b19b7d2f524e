/*
 * Configures an H.264 encoder for Surface input, with a one-second keyframe interval, and a
 * MediaMuxer that writes MPEG-4 to the given file. Frames drawn into getInputSurface() are pulled
 * out by drain(), which adds the track and starts the muxer when the encoder reports its output
 * format, then writes each encoded buffer. release() stops and frees both.
 */
package com.dallevex.smile.gles;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface, writing into an MP4 file.
 */
public class Mp4Encoder {

    private final MediaCodec encoder;
    private final MediaMuxer muxer;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;

    public Mp4Encoder(int width, int height, int frameRate, int bitRate, File outputFile) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Writes what the encoder has ready; at the end of stream, everything up to its last buffer.
     */
    void drain(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        ByteBuffer[] outputs = encoder.getOutputBuffers();
        while (true) {
            // Each wait for an output buffer lasts up to 10 ms.
            int index = encoder.dequeueOutputBuffer(info, 10000);
            // Without end of stream, an empty wait means nothing more is ready now; at end of
            // stream the loop keeps polling until the end-of-stream buffer comes out.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = encoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track format is known only from the encoder's output format, so the muxer
                // starts here, before any sample is written.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec config data is already carried in the output format handed to the muxer,
                // so it is not written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                // Buffers that arrive before the muxer has a track are released without being
                // written.
                if (info.size != 0 && track >= 0) {
                    ByteBuffer data = outputs[index];
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    void release() {
        encoder.stop();
        encoder.release();
        // The muxer is stopped only if it was started, which happened only when a track was added.
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
    }
}
