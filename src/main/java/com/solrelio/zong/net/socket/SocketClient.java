/*
 * Frames outgoing packets with a 4-byte little-endian length prefix and reads incoming frames the
 * same way, using three worker threads that connect starts. send sorts packets into signal, audio
 * and video queues and wakes the send thread. The send thread drains signals first, then audio,
 * then video, and cuts large video frames into parts. The receive thread reads frames into a queue
 * that the analyze thread consumes, turning signals into bus events or callback results and
 * passing media to the player. close shuts the socket and interrupts the threads, and every loop
 * ends once isConnected turns false.
 */
package com.solrelio.zong.net.socket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.qiao.util.LogUtil;
import com.qiao.util.NetworkUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.codec.LittleEndianDataInputStream;
import com.solrelio.zong.codec.LittleEndianDataOutputStream;
import com.solrelio.zong.codec.MediaPlayer;
import com.solrelio.zong.event.CallCancelEvent;
import com.solrelio.zong.event.CallClosureEvent;
import com.solrelio.zong.event.CallRequestEvent;
import com.solrelio.zong.event.LivePublishMsgEvent;
import com.solrelio.zong.event.LivePublishStopEvent;
import com.solrelio.zong.event.ReLoginEvent;
import com.solrelio.zong.event.RxBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 套接字。
 */
public class SocketClient extends Socket implements DataInput, DataOutput {

    private static final String TAG = "SocketClient";

    /**
     * Once the video queue holds more than this many packets, nextVideoPacket starts dropping
     * frames before it sends anything from that queue.
     */
    private static final int MAX_VIDEO_QUEUE_SIZE = 30;// 视频队列最大长度。
    private static final int MAX_AUDIO_QUEUE_SIZE = 50;// 音频队列最大长度。
    /**
     * Frames whose size is at most this go out whole. Larger frames are cut into chunks of this
     * many bytes, so 1200 bytes become 524, 524 and 152.
     */
    private static final int MAX_PACKET_LENGTH = 524;// 最大数据包长度。

    private final boolean mSplitPacket = true;// 是否拆分大数据包
    /**
     * Polled before audio and video on every send, so signalling is never delayed by media
     * backlog.
     */
    private final LinkedBlockingQueue<Packet> mSignalQueue = new LinkedBlockingQueue<>();// 信令发送队列。
    private final LinkedBlockingQueue<Packet> mVideoQueue = new LinkedBlockingQueue<>();// 视频数据发送队列。
    private final LinkedBlockingQueue<Packet> mAudioQueue = new LinkedBlockingQueue<>();// 音频数据发送队列。
    /**
     * Holds whole small video packets and the parts of split ones. splitPacket adds all parts of a
     * frame at once, so they stay consecutive here, though signal and audio packets may be sent
     * between them.
     */
    private final LinkedBlockingQueue<Packet> mPartQueue = new LinkedBlockingQueue<>();// 拆分包的发送队列。
    /**
     * Filled only by the receive thread and drained only by the analyze thread.
     */
    private final LinkedBlockingQueue<Packet> mReceiveQueue = new LinkedBlockingQueue<>();// 接收队列。
    /**
     * Monitor the send thread waits on when every queue is empty. send and splitPacket notify it
     * after queuing.
     */
    private final Object mSendLock = new Object();// 发送锁。

    private LittleEndianDataInputStream mInputStream;// 输入流。
    private LittleEndianDataOutputStream mOutputStream; // 输出流。
    private SocketCallbackManager mCallbackManager;// 回调管理器。
    private MediaPlayer mMediaPlayer;// 媒体播放器。
    private Thread mSendThread;
    private Thread mAnalyzeThread;
    private Thread mReceiveThread;

    /**
     * Buffer sizes are set before connecting: 2 MiB for receiving and 512 KiB for sending. A
     * failure here is only printed and the socket keeps its defaults.
     */
    SocketClient() {
        mCallbackManager = new SocketCallbackManager();
        try {
            this.setReceiveBufferSize(2 * 1024 * 1024);
            this.setSendBufferSize(512 * 1024);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        // The streams must exist before the threads start, because the threads read and write them
        // at once. Clearing the callback manager drops callbacks left from an earlier connection.
        super.connect(remoteAddr, timeout);
        mCallbackManager.clear();
        mInputStream = new LittleEndianDataInputStream(getInputStream());
        mOutputStream = new LittleEndianDataOutputStream(getOutputStream());
        mSendThread = new Thread(new SendThread(), "SendThread");
        mSendThread.start();
        mAnalyzeThread = new Thread(new AnalyzeThread(), "AnalyzeThread");
        mAnalyzeThread.start();
        mReceiveThread = new Thread(new ReceiveThread(), "ReceiveThread");
        mReceiveThread.start();
    }

    @Override
    public synchronized void close() {
        try {
            super.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSendThread != null && mSendThread.isAlive()) {
            mSendThread.interrupt();
            mSendThread = null;
        }
        if (mAnalyzeThread != null && mAnalyzeThread.isAlive()) {
            mAnalyzeThread.interrupt();
            mAnalyzeThread = null;
        }
        if (mReceiveThread != null && mReceiveThread.isAlive()) {
            mReceiveThread.interrupt();
            mReceiveThread = null;
        }
    }

    @Override
    public boolean isConnected() {
        // super.isConnected stays true after close, so isClosed is checked as well.
        return super.isConnected() && !isClosed();
    }

    /**
     * Fails fast through the callback when there is no network or no connection. Only REQUEST
     * signals register a callback, tagged with the signal's key and timeout. The analyze thread
     * later hands RESPONSE signals to the same manager. Media whose dataType is neither 0 nor 1,
     * and packets of any other type, are not queued.
     */
    void send(Packet packet, SocketCallback callback) {
        if (!NetworkUtil.isNetworkConnected()) {
            if (callback != null) {
                callback.onFailure("无法连接服务器");
            }
            LogUtil.d(TAG, "!isNetworkConnected");
            return;
        }
        if (!isConnected()) {
            if (callback != null) {
                callback.onFailure("无法连接服务器");
            }
            LogUtil.d(TAG, "!getmIsConnected");
            return;
        }
        if (packet.PacketType == Packet.SIGNAL) {// 信令
            if ((((PBSignal) packet.Body).SignalType == PBSignal.REQUEST) && callback != null) {
                callback.set(((PBSignal) packet.Body).Key, ((PBSignal) packet.Body).Timeout);
                mCallbackManager.add(callback);
            }
            mSignalQueue.offer(packet);
        } else if (packet.PacketType == Packet.MEDIA) {// 媒体
            byte dataType = ((PBMedia) (packet.Body)).Frame.dataType;
            if (dataType == 1) {// 音频
                mAudioQueue.offer(packet);
            } else if (dataType == 0) {// 视频
                mVideoQueue.offer(packet);
            }
        }
        // Wakes the send thread if it is waiting on an empty set of queues.
        synchronized (mSendLock) {
            mSendLock.notify();
        }
    }

    /**
     * Items already in mPartQueue are kept, so parts of a frame that was already split still go
     * out.
     */
    public void clearMedia() {
        mVideoQueue.clear();
        mAudioQueue.clear();
    }

    /**
     * Read by the analyze thread. While it is null, incoming media frames are dropped.
     */
    void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    /**
     * The DataInput methods delegate to the little-endian stream that connect creates. Before
     * connect, mInputStream is null and each call throws NullPointerException.
     */
    @Override
    public void readFully(@NonNull byte[] b) throws IOException {
        mInputStream.readFully(b);
    }

    @Override
    public void readFully(@NonNull byte[] b, int off, int len) throws IOException {
        mInputStream.readFully(b, off, len);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return mInputStream.skipBytes(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return mInputStream.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return mInputStream.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return mInputStream.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return mInputStream.readShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return mInputStream.readUnsignedShort();
    }

    @Override
    public char readChar() throws IOException {
        return mInputStream.readChar();
    }

    @Override
    public int readInt() throws IOException {
        return mInputStream.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return mInputStream.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return mInputStream.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return mInputStream.readDouble();
    }

    @Override
    public String readLine() throws IOException {
        return mInputStream.readLine();
    }

    @NonNull
    @Override
    public String readUTF() throws IOException {
        return mInputStream.readUTF();
    }

    /**
     * The DataOutput methods write to the shared output stream without locking. Bytes written here
     * from another thread would interleave with the send thread's frames.
     */
    @Override
    public void write(int b) throws IOException {
        mOutputStream.write(b);
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException {
        mOutputStream.write(b);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        mOutputStream.write(b, off, len);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        mOutputStream.writeBoolean(v);
    }

    @Override
    public void writeByte(int v) throws IOException {
        mOutputStream.writeByte(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        mOutputStream.writeShort(v);
    }

    @Override
    public void writeChar(int v) throws IOException {
        mOutputStream.writeChar(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        mOutputStream.writeInt(v);
    }

    @Override
    public void writeLong(long v) throws IOException {
        mOutputStream.writeLong(v);
    }

    @Override
    public void writeFloat(float v) throws IOException {
        mOutputStream.writeFloat(v);
    }

    @Override
    public void writeDouble(double v) throws IOException {
        mOutputStream.writeDouble(v);
    }

    @Override
    public void writeBytes(@NonNull String s) throws IOException {
        mOutputStream.writeBytes(s);
    }

    @Override
    public void writeChars(@NonNull String s) throws IOException {
        mOutputStream.writeChars(s);
    }

    @Override
    public void writeUTF(@NonNull String s) throws IOException {
        mOutputStream.writeUTF(s);
    }

    /**
     * 将缓存区的数据发送出去。
     */
    public void flush() throws IOException {
        mOutputStream.flush();
    }

    /**
     * 返回可读取的字节数。
     */
    public int available() throws IOException {
        return mInputStream.available();
    }

    /**
     * 读取固定长度的字节数据。
     *
     * @param length 要读取的字节长度。
     */
    public byte[] readFully(int length) throws IOException {
        return mInputStream.readFully(length);
    }

    private class SendThread implements Runnable {
        @Override
        public void run() {
            // Ends when close runs, either from outside or after a write fails.
            while (isConnected()) {
                try {
                    Packet packet = nextPacket();
                    if (packet != null) {
                        byte[] bytes = packet.getBytes();
                        // Each frame is the body length as a little-endian int, followed by the
                        // body. Flushing after every packet stops a small signal from waiting in
                        // the buffer.
                        writeInt(bytes.length);
                        write(bytes);
                        flush();
                        // Heartbeats are logged at info level and all other packets at warning
                        // level, so heartbeats can be filtered out.
                        if (packet.PacketType == Packet.SIGNAL
                                && TextUtil.equalsIgnoreCase(((PBSignal) packet.Body).SignalName, "heart")) {
                            LogUtil.i(TAG, "\n==============================  --> SEND \n    " + packet + "\n==============================  --> END SEND\n");
                        } else {
                            LogUtil.w(TAG, "\n==============================  --> SEND \n    " + packet + "\n==============================  --> END SEND\n");
                        }
                    } else {
                        synchronized (mSendLock) {
                            try {
                                // Waits for a notify from send or splitPacket. An interrupt from
                                // close is only printed, after which the loop rechecks isConnected
                                // and exits.
                                mSendLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write closes the socket, which also stops the receive and analyze
                    // loops.
                    close();// 连接已断开
                }
            }
            LogUtil.e(TAG, "SendThread stopped.");
        }

        @Nullable
        private Packet nextPacket() {
            // Strict priority: audio is taken only when no signal is waiting, and video only when
            // both other queues are empty.
            Packet packet = mSignalQueue.poll();
            if (packet == null) {
                packet = mAudioQueue.poll();
                if (packet == null) {
                    packet = nextVideoPacket();
                    if (packet == null) {
                        return null;
                    }
                }
            }
            return packet;
        }

        @Nullable
        private Packet nextVideoPacket() {
            // 视频队列过长时，丢弃到最近的关键帧；不可丢弃的命令帧照常发送。
            while (mVideoQueue.size() > MAX_VIDEO_QUEUE_SIZE) {
                Packet packet = mVideoQueue.poll();
                // When the head frame may be discarded, the queue is scanned from newest to oldest
                // for the latest key frame (frameType 1). Everything before that frame is dropped,
                // except frames that may not be discarded, which are moved to the part queue. If
                // no key frame is found, only the polled frame is lost and the loop polls again.
                if (((PBMedia) (packet.Body)).Frame.isAllowDiscard()) {
                    Packet[] packetArray = new Packet[mVideoQueue.size()];
                    mVideoQueue.toArray(packetArray);
                    for (int i = packetArray.length - 1; i >= 0; i--) {
                        Packet candidate = packetArray[i];
                        if (candidate != null && ((PBMedia) (candidate.Body)).Frame.frameType == 1) {
                            while (mVideoQueue.size() > 0 && mVideoQueue.peek() != candidate) {
                                Packet older = mVideoQueue.poll();
                                if (!((PBMedia) (older.Body)).Frame.isAllowDiscard()) {
                                    splitPacket(older);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // A frame that may not be discarded is never dropped. It goes to the part
                    // queue ahead of newer video.
                    splitPacket(packet);
                }
            }
            // Pending parts are sent first, so a split frame finishes before the next video packet
            // is split.
            Packet packet = mPartQueue.poll();
            if (packet == null) {
                // Takes at most one video packet per call. An empty queue gives null, which
                // splitPacket ignores, so the method returns null.
                splitPacket(mVideoQueue.poll());
                packet = mPartQueue.poll();
            }
            return packet;
        }

        private void splitPacket(@Nullable Packet packet) {
            if (packet == null) {
                return;
            }
            PBMedia media = (PBMedia) packet.Body;
            try {
                // Frames no larger than the limit keep their original packet and go out unsplit.
                if (media.Frame.size <= MAX_PACKET_LENGTH) {
                    mPartQueue.offer(packet);
                    synchronized (mSendLock) {
                        mSendLock.notify();
                    }
                    return;
                }
                // The chunks come from getBytes, not from size, so the frame's serialized bytes
                // are what get cut.
                byte[] bytes = media.Frame.getBytes();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(
                        byteArrayInputStream);
                boolean first = true;
                while (dataInputStream.available() > 0) {
                    byte[] data;
                    if (dataInputStream.available() >= MAX_PACKET_LENGTH) {
                        data = dataInputStream.readFully(MAX_PACKET_LENGTH);
                    } else {
                        data = dataInputStream.readFully(dataInputStream.available());
                    }
                    PBMedia m = new PBMedia();
                    m.Channel = media.Channel;
                    // With 1200 bytes, the first chunk is marked FIRST. After the second read 152
                    // bytes remain, so it is MIDDLE. After the third read nothing remains, so it
                    // is END.
                    m.Part = first ? PBMedia.PART_FIRST : dataInputStream.available() == 0 ? PBMedia.PART_END : PBMedia.PART_MIDDLE;
                    m.PartData = data;
                    first = false;
                    // Each part is wrapped in a new packet with the original sender, receiver and
                    // channel.
                    mPartQueue.offer(Packet.create(packet.From, packet.To, m));
                    synchronized (mSendLock) {
                        mSendLock.notify();
                    }
                }
            } catch (Exception e) {
                // run catches only IOException, so this exception ends the send thread.
                throw new RuntimeException("拆分媒体包异常");
            }
        }
    }

    private class ReceiveThread implements Runnable {
        @Override
        public void run() {
            while (isConnected()) {
                try {
                    // Blocks until the next 4-byte length prefix arrives. close makes it throw.
                    int length = readInt();
                    // A negative length starts a reconnect and stops this thread. A length of zero
                    // yields an empty body.
                    if (length >= 0) {
                        // Packet.create parses the body, and the packet is then queued for the
                        // analyze thread, so slow event handling does not stall reading.
                        byte[] bytes = readPacketBytes(length);
                        Packet packet = Packet.create(bytes);
                        if (packet.PacketType == Packet.SIGNAL
                                && TextUtil.equalsIgnoreCase(((PBSignal) packet.Body).SignalName, "heart")) {
                            LogUtil.i(TAG, "\n==============================  <-- RECEIVE \n    " + packet + "\n==============================  <-- END RECEIVE\n");
                        } else {
                            LogUtil.w(TAG, "\n==============================  <-- RECEIVE \n    " + packet + "\n==============================  <-- END RECEIVE\n");
                        }
                        mReceiveQueue.offer(packet);
                    } else {
                        SocketRequest.reconnect();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read closes the socket and ends the other two loops as well.
                    close();// 连接已断开
                }
            }
            LogUtil.e(TAG, "ReceiveThread stopped.");
        }

        private byte[] readPacketBytes(int length) throws IOException {
            // Reads in chunks of at most 8192 bytes instead of allocating the full length up
            // front. A length of 20000 reads 8192, 8192 and 3616. A length of 0 skips the loop and
            // returns an empty array.
            byte[] buffer = new byte[Math.min(length, 8192)];
            ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
            int remaining = length;
            while (remaining > 0) {
                int n = Math.min(remaining, buffer.length);
                readFully(buffer, 0, n);
                out.write(buffer, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }
    }

    private class AnalyzeThread implements Runnable {
        @Override
        public void run() {
            while (isConnected()) {
                try {
                    // Blocks until the receive thread queues a packet. close interrupts this wait.
                    Packet packet = mReceiveQueue.take();
                    if (packet.PacketType == Packet.SIGNAL) {
                        // Among incoming requests, only CallRequest is turned into an event. Other
                        // request names are ignored.
                        if (((PBSignal) packet.Body).SignalType == PBSignal.REQUEST) {
                            if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "CallRequest")) {// 呼叫请求
                                RxBus.getDefault().post(new CallRequestEvent(((PBSignal) packet.Body)));
                            }
                        } else if (((PBSignal) packet.Body).SignalType == PBSignal.MESSAGE) {
                            // Message names map to bus events, and unknown names are ignored.
                            // Relogin and Timeout both post a ReLoginEvent, but Timeout passes
                            // MODE_SOCKET_RELOGIN.
                            if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "Relogin")) {// 重新登录通知
                                RxBus.getDefault().post(new ReLoginEvent(((PBSignal) packet.Body).Message));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "Timeout")) {// 超时通知
                                RxBus.getDefault().post(new ReLoginEvent(ReLoginEvent.MODE_SOCKET_RELOGIN, ((PBSignal) packet.Body).Message));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "CallCancel")) {// 呼叫取消通知
                                RxBus.getDefault().post(new CallCancelEvent(((PBSignal) packet.Body)));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "CallClosure")) {// 呼叫关闭通知
                                RxBus.getDefault().post(new CallClosureEvent(((PBSignal) packet.Body)));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "LivePublishStop")) {// 直播推流关闭通知
                                RxBus.getDefault().post(new LivePublishStopEvent(((PBSignal) packet.Body).Message));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "LivePublishMessage")) {// 直播推流提示信息通知
                                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.MESSAGE, ((PBSignal) packet.Body).Message));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "LivePublishError")) {
                                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.ERROR, ((PBSignal) packet.Body).Message));
                            } else if (TextUtil.equals(((PBSignal) packet.Body).SignalName, "LivePublishBindSLWChannelNumber")) {
                                RxBus.getDefault().post(new LivePublishMsgEvent(LivePublishMsgEvent.CHANNEL, ((PBSignal) packet.Body).Message));
                            }
                        } else if (((PBSignal) packet.Body).SignalType == PBSignal.RESPONSE) {
                            // Responses go to the callback manager, which holds callbacks that
                            // send registered for REQUEST signals.
                            mCallbackManager.callback(((PBSignal) packet.Body));
                        }
                    } else if (packet.PacketType == Packet.MEDIA && mMediaPlayer != null) {
                        mMediaPlayer.playFrame(((PBMedia) (packet.Body)));
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed. The loop then rechecks isConnected, which is
                    // false after close, so the thread stops.
                    e.printStackTrace();
                }
            }
            LogUtil.e(TAG, "AnalyzeThread stopped. ");
        }
    }
}
