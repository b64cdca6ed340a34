/*
 * Opens an MP4 file, indexes its audio and video tracks into time-stamped sample lists, and reads
 * each sample's bytes back in a form a decoder can take directly. The constructor parses the movie
 * box metadata, sorts each track into audio or video by its header volume, builds the sample lists
 * with GetSamples, and records codec settings with InitAudio or InitVideo. ReadNextSample then
 * merges the two per-track queues in timestamp order, seeking a separate file stream to each
 * sample's offset. Video comes back with NAL start codes and audio with an ADTS header; ResetRead
 * restarts the merge and Close releases everything.
 */
package com;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.ChunkOffset64BitBox;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SampleSizeBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.SampleToChunkBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.coremedia.iso.boxes.h264.AvcConfigurationBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.h264.model.SeqParameterSet;
import com.googlecode.mp4parser.util.Path;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MovieEx {

    /**
     * H.264 decoder settings taken from the track's avcC box, plus the frame size derived from its
     * SPS.
     */
    public static class H264Params {
        /**
         * Four-byte Annex B start code that ReadVideo puts in front of every NAL unit it copies
         * out.
         */
        public static byte[] VideoStartCode = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01};

        /**
         * Picture size in pixels after cropping, computed in InitVideo.
         */
        public int Width;
        public int Height;
        /**
         * Raw parameter set NAL units from the first avcC entries, stored without a start code.
         */
        public byte[] SPS;
        public byte[] PPS;

        /**
         * Holds the result of GetSPSPPSBytes after its first call, so later changes to SPS or PPS
         * are not reflected in it.
         */
        private byte[] _sps_pps = null;

        /**
         * Builds start code, SPS, start code, PPS in one buffer; for a 10-byte SPS and 4-byte PPS
         * the result is 22 bytes. Any failure, including a null SPS or PPS, is rethrown unchecked.
         */
        public byte[] GetSPSPPSBytes( ){
            try{
                if( _sps_pps == null ) {
                    ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                    baoStream.write(new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01});
                    baoStream.write(SPS);
                    baoStream.write(new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01});
                    baoStream.write(PPS);
                    _sps_pps = baoStream.toByteArray();
                }
                return _sps_pps;
            }
            catch (Exception e){
                throw new RuntimeException( e );
            }
        }
    }

    /**
     * One sample's location and timing in the file; Data stays null except on the copies returned
     * by ReadNextSample.
     */
    public static class Mp4Sample{
        public byte[] Data;

        /**
         * Absolute byte position of the sample in the file; Count is its length in bytes.
         */
        public long Offset;
        public long Count;
        /**
         * Presentation time in milliseconds, derived from the track timescale in GetSamples.
         */
        public long Timestamp;
        public boolean IsAudio;
        /**
         * Position within its own track, counting from 1.
         */
        public int Index;

        public Mp4Sample(long offset, long count, long timestamp, int index, boolean isAudio) {
            Offset = offset;
            Count = count;
            Timestamp = timestamp;
            IsAudio = isAudio;
            Index = index;
        }

        @Override
        public String toString() {
            return String.format("%s %s     %s", IsAudio,  Timestamp, Data.length);
        }
    }

    /**
     * Stays null unless a video track was found.
     */
    public H264Params mH264Params;

    // Empty, not null, for a file without that track.
    public List<Mp4Sample> AudioSamples = new ArrayList<>();
    public List<Mp4Sample> VideoSamples = new ArrayList<>();
    /**
     * Set only by InitAudio; ReadAudio uses its header for samples that lack an ADTS header.
     */
    public AAC_ADTS Adts;

    /**
     * All three refer to one open file, so positioning the channel also moves where the data
     * stream reads next.
     */
    private FileInputStream _fis;
    private FileChannel _fc;
    private DataInputStream _dis;

    /**
     * Pending samples for ReadNextSample, copied from the lists by ResetRead and drained as
     * samples are read.
     */
    private LinkedBlockingQueue<Mp4Sample> _qAudioSamples;
    private LinkedBlockingQueue<Mp4Sample> _qVideoSamples;

    /**
     * Parses metadata through the library's data source and opens a second stream for reading
     * sample payloads. Any failure is printed and rethrown unchecked.
     */
    public MovieEx(String file){

        try{
            FileDataSourceImpl fDataSourceImpl = new FileDataSourceImpl(file);
            IsoFile isoFile = new IsoFile(fDataSourceImpl);
            MovieBox _mb = isoFile.getMovieBox();
            _fis = new FileInputStream(file);
            _fc = _fis.getChannel();
            _dis = new DataInputStream( _fis );


            for (TrackBox trackBox : _mb.getBoxes(TrackBox.class)) {
                TrackHeaderBox tkhd = (TrackHeaderBox) com.googlecode.mp4parser.util.Path.getPath(trackBox, "tkhd[0]/");
                if( tkhd != null) {
                    tkhd.parseDetails();
                    // A non-zero header volume marks an audio track and zero marks video. With
                    // several tracks of one kind, the last one processed replaces the earlier
                    // lists and settings.
                    if (tkhd.getVolume() != 0) {
                        //audio
                        AudioSamples = GetSamples(trackBox, true);
                        InitAudio( trackBox );
                    } else {
                        VideoSamples = GetSamples( trackBox, false );
                        InitVideo(trackBox);
                    }
                }
            }

            // Fills the read queues; without this call ReadNextSample would fail on the null
            // queues.
            ResetRead();
        }
        catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException( e );
        }

    }

    /**
     * Reads the AAC object type, sampling frequency and channel configuration from the mp4a
     * entry's elementary stream descriptor. It expects an mp4a sample entry with an esds box.
     */
    private void InitAudio( TrackBox trackBox) throws Exception{
        AudioSampleEntry audioSampleEntry = (AudioSampleEntry) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/mp4a[0]/");
        ESDescriptorBox esds = (ESDescriptorBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/mp4a[0]/esds[0]/");
        esds.parseDetails();

        ESDescriptor esdes = (ESDescriptor) esds.getDescriptor();
        DecoderConfigDescriptor dcd = esdes.getDecoderConfigDescriptor();
        AudioSpecificConfig spec = dcd.getAudioSpecificInfo();
        int audioObjectType = spec.getAudioObjectType();
        int sampleRate = spec.getSamplingFrequency();
        int channel = spec.getChannelConfiguration();
        // Used later as the header template for wrapping raw AAC frames.
        Adts = new AAC_ADTS( audioObjectType, sampleRate, channel );
    }

    /**
     * Takes the first SPS and PPS from the avc1 entry's avcC box and derives the visible frame
     * size from the SPS.
     */
    private void InitVideo( TrackBox trackBox) throws Exception{
        H264Params param = new H264Params();
        AvcConfigurationBox avcConfigurationBox = (AvcConfigurationBox) Path.getPath(trackBox,
                "mdia[0]/minf[0]/stbl[0]/stsd[0]/avc1[0]/avcC[0]/");
        avcConfigurationBox.parseDetails();
        AvcConfigurationBox.AVCDecoderConfigurationRecord cr = avcConfigurationBox.getavcDecoderConfigurationRecord();
        param.PPS = cr.pictureParameterSets.get(0);
        param.SPS = cr.sequenceParameterSets.get(0);
        // Starts at index 1 to skip the one-byte NAL header before parsing the SPS fields.
        SeqParameterSet sps = SeqParameterSet.read(new ByteArrayInputStream( param.SPS, 1, param.SPS.length - 1));

        // Macroblocks are 16 pixels wide and each crop offset counts two pixels; for example, 119
        // + 1 = 120 macroblocks gives 1920 with no cropping.
        param.Width = (sps.pic_width_in_mbs_minus1 + 1) * 16 - sps.frame_crop_left_offset * 2 - sps.frame_crop_right_offset * 2;
        // For example, 67 + 1 = 68 map units gives 1088, and a bottom crop of 4 takes off 8,
        // leaving 1080.
        param.Height = (sps.pic_height_in_map_units_minus1 + 1) * 16 - sps.frame_crop_top_offset * 2 - sps.frame_crop_bottom_offset * 2;

        mH264Params = param;
    }

    /**
     * Builds the same sample list as GetSamples, but copies timestamps into an array and returns
     * null instead of throwing when a metadata box cannot be read.
     */
    private List<Mp4Sample>  GetSamples1( TrackBox trackBox, boolean isAudio ){
        List<Mp4Sample> mp4Samples;

        try {
            MediaHeaderBox mdhd = (MediaHeaderBox) Path.getPath(trackBox, "mdia[0]/mdhd[0]/");
            SampleTableBox sampleTableBox = (SampleTableBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]");
            SampleDescriptionBox sampleDescriptionBox = (SampleDescriptionBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]");

            TimeToSampleBox stts = (TimeToSampleBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stts[0]");
            SampleSizeBox stsz = (SampleSizeBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsz[0]");
            SampleToChunkBox stsc = (SampleToChunkBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsc[0]");

            ChunkOffsetBox stco = (StaticChunkOffsetBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stco[0]");
            if( stco == null )
                stco = (ChunkOffset64BitBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/co64[0]");

            mdhd.parseDetails();
            long samplesPerSecond = mdhd.getTimescale();
            stts.parseDetails();
            stsz.parseDetails();
            stsc.parseDetails();
            stco.parseDetails();
            long sample_count = stsz.getSampleCount();

            long numChunks = stco.getChunkOffsets().length;

            long duration = 0;
            List<Long> timestampList = new LinkedList<>();
            for( int i=0; i<stts.getEntries().size(); i++ ){
                for( int j=0; j<stts.getEntries().get(i).getCount(); j++ ){
                    timestampList.add( (long)( duration * 1000d / samplesPerSecond ));
                    duration += stts.getEntries().get(i).getDelta();
                }
            }

            Long[] timestamps = new Long[timestampList.size()];
            timestampList.toArray(timestamps);

            int sampleIndex = 0;
            int frameIndex = 0;
            mp4Samples = new ArrayList<>();
            long[] chunkOffsets = stco.getChunkOffsets();
            try {

                List<SampleToChunkBox.Entry> entries = new ArrayList<>(stsc.getEntries());

                Collections.sort(entries, new Comparator<SampleToChunkBox.Entry>() {
                    @Override
                    public int compare(SampleToChunkBox.Entry o1, SampleToChunkBox.Entry o2) {
                        return (o1.getFirstChunk() == o2.getFirstChunk() || o1.getFirstChunk() <= o2.getFirstChunk() ? 0 : 1);
                    }
                });
                Collections.reverse(entries);

                for( int i=0; i<numChunks; i++ ){
                    // Last sample-to-chunk entry whose first chunk is at or before this chunk
                    SampleToChunkBox.Entry stscTmp = null;
                    for( SampleToChunkBox.Entry stscEntry : entries ){
                        if (i + 1 >= stscEntry.getFirstChunk()) {
                            stscTmp = stscEntry;
                            break;
                        }
                    }

                    long offset = chunkOffsets[i];
                    long[] sizes = stsz.getSampleSizes();
                    long sample = stscTmp.getSamplesPerChunk();

                    long start = System.currentTimeMillis();
                    for( int j=0; j<sample; j++ ){
                        try{
                            if( j >= sample || sampleIndex >= sizes.length )
                                break;
                            long count = sizes[sampleIndex];
                            long timestamp = timestamps[sampleIndex];
                            Mp4Sample s = new Mp4Sample( offset, count, timestamp, ++frameIndex, isAudio );
                            mp4Samples.add( s );
                            if( sampleIndex == stsz.getSampleCount() )
                                break;
                            offset += sizes[sampleIndex];
                            sampleIndex++;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    long end = System.currentTimeMillis();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            mp4Samples = null;
        }

        return mp4Samples;
    }
    /**
     * Lists every sample of one track with its file offset, size and millisecond timestamp.
     * Timestamps come from stts, sizes from stsz, and chunk offsets from stco or co64, with stsc
     * giving the sample count per chunk. Samples inside a chunk are laid out back to back.
     */
    private List<Mp4Sample> GetSamples( TrackBox trackBox, boolean isAudio ){
        List<Mp4Sample> mp4Samples;

        try {
            MediaHeaderBox mdhd = (MediaHeaderBox) Path.getPath(trackBox, "mdia[0]/mdhd[0]/");
            SampleTableBox sampleTableBox = (SampleTableBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]");
            SampleDescriptionBox sampleDescriptionBox = (SampleDescriptionBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]");

            TimeToSampleBox stts = (TimeToSampleBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stts[0]");
            SampleSizeBox stsz = (SampleSizeBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsz[0]");
            SampleToChunkBox stsc = (SampleToChunkBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsc[0]");

            // Files use either 32-bit stco or 64-bit co64 chunk offsets; the second is looked up
            // only when the first is absent.
            ChunkOffsetBox stco = (StaticChunkOffsetBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stco[0]");
            if( stco == null )
                stco = (ChunkOffset64BitBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/co64[0]");

            mdhd.parseDetails();
            long samplesPerSecond = mdhd.getTimescale();
            stts.parseDetails();
            stsz.parseDetails();
            stsc.parseDetails();
            stco.parseDetails();
            long sample_count = stsz.getSampleCount();

            long numChunks = stco.getChunkOffsets().length;

            // Accumulates stts deltas in timescale units and converts each running total to
            // milliseconds with truncation. At timescale 90000 with delta 3000, the timestamps are
            // 0, 33, 66.
            long duration = 0;
            List<Long> timestampList = new LinkedList<>();
            for( int i=0; i<stts.getEntries().size(); i++ ){
                for( int j=0; j<stts.getEntries().get(i).getCount(); j++ ){
                    timestampList.add( (long)( duration * 1000d / samplesPerSecond ));
                    duration += stts.getEntries().get(i).getDelta();
                }
            }

            int sampleIndex = 0;
            int frameIndex = 0;
            mp4Samples = new ArrayList<>();
            long[] chunkOffsets = stco.getChunkOffsets();
            try {

                // The search below takes the first matching entry in this reversed list, so a
                // later entry wins over an earlier one that also matches. With entries starting at
                // chunks 1 (4 samples) and 3 (2 samples), chunks 1 and 2 hold 4 samples each and
                // later chunks hold 2.
                List<SampleToChunkBox.Entry> entries = new ArrayList<>(stsc.getEntries());

                Collections.sort(entries, new Comparator<SampleToChunkBox.Entry>() {
                    @Override
                    public int compare(SampleToChunkBox.Entry o1, SampleToChunkBox.Entry o2) {
                        return (o1.getFirstChunk() == o2.getFirstChunk() || o1.getFirstChunk() <= o2.getFirstChunk() ? 0 : 1);
                    }
                });
                Collections.reverse(entries);

                for( int i=0; i<numChunks; i++ ){
                    // Last sample-to-chunk entry whose first chunk is at or before this chunk
                    SampleToChunkBox.Entry stscTmp = null;
                    for( SampleToChunkBox.Entry stscEntry : entries ){
                        // stsc numbers chunks from 1 while i counts from 0, hence i + 1.
                        if (i + 1 >= stscEntry.getFirstChunk()) {
                            stscTmp = stscEntry;
                            break;
                        }
                    }

                    long offset = chunkOffsets[i];
                    long[] sizes = stsz.getSampleSizes();
                    // If no entry matched, stscTmp is null here and the exception ends the chunk
                    // walk through the outer catch.
                    long sample = stscTmp.getSamplesPerChunk();
                    for( int j=0; j<sample; j++ ){
                        try{
                            // Stops taking samples once every stsz size has been used, even if the
                            // chunk table promises more.
                            if( j >= sample || sampleIndex >= sizes.length )
                                break;
                            long count = sizes[sampleIndex];
                            // Samples and stts timestamps share one index, counted across chunks.
                            long timestamp = timestampList.get(sampleIndex);
                            // Pre-increment makes the first sample's Index 1.
                            Mp4Sample s = new Mp4Sample( offset, count, timestamp, ++frameIndex, isAudio );
                            mp4Samples.add( s );
                            if( sampleIndex == stsz.getSampleCount() )
                                break;
                            // Samples in a chunk are contiguous; a chunk at offset 1000 with sizes
                            // 200 and 150 gives offsets 1000 and 1200.
                            offset += sizes[sampleIndex];
                            sampleIndex++;
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }


            }
            catch (Exception e){
                // The exception is printed and the samples collected so far are returned.
                e.printStackTrace();
            }
        }
        catch (Exception e){
            // A missing or unreadable metadata box ends construction with an unchecked exception.
            throw new RuntimeException( e );
        }

        return mp4Samples;
    }

    /**
     * Converts one AVC sample from length-prefixed NAL units to Annex B form by swapping each
     * 4-byte big-endian length for a start code. A 20-byte sample holding NALs of 6 and 6 bytes
     * yields two start-coded units, also 20 bytes in total.
     */
    public byte[] ReadVideo( Mp4Sample sample ){
        try{
            ByteArrayOutputStream os = new ByteArrayOutputStream( );
            // Reads through _dis start here because the channel and the stream share the file
            // position.
            _fc.position( sample.Offset );

            // Replace each 4-byte NAL length prefix with a start code
            long sampleSize = sample.Count;
            // Trailing bytes that cannot hold a length plus payload are left unread.
            while( sampleSize > 4 ){
                int nal = _dis.readInt();
                // Rejects a length that is negative or longer than what remains of the sample,
                // before any buffer is allocated.
                if( nal < 0 || nal > sampleSize - 4 )
                    throw new IOException( "Invalid NAL unit length: " + nal );
                byte[] buf = new byte[nal];

                _dis.readFully( buf );

                os.write( H264Params.VideoStartCode );
                os.write( buf );
                sampleSize -= (buf.length + 4);
            }

            return os.toByteArray();
        }
        catch (Throwable e){
            throw new RuntimeException( e );
        }
    }
    /**
     * Reads one audio sample in full and, unless AAC_ADTS.IsAACADTS accepts it as is, wraps it
     * with the header built in InitAudio.
     */
    public byte[] ReadAudio(Mp4Sample sample ){
        try{
            ByteArrayOutputStream os = new ByteArrayOutputStream( );
            _fc.position( sample.Offset );

            long sampleSize = sample.Count;
            // The size must fit in an int array and within the bytes left in the file after the
            // sample's offset.
            if( sampleSize < 0 || sampleSize > Integer.MAX_VALUE || sampleSize > _fc.size() - sample.Offset )
                throw new IOException( "Invalid sample size: " + sampleSize );


            byte[] buf = new byte[(int)sampleSize];
            _dis.readFully( buf );

            os.write( buf );

            byte[] bs = os.toByteArray();

            // Data already recognized as ADTS is returned unchanged.
            if( ! AAC_ADTS.IsAACADTS( bs ) ){
                AAC_ADTS aac = new AAC_ADTS( Adts.GetHead(), bs );
                bs = aac.getFrameData();
            }

            return bs;
        }
        catch (Exception e){
            throw new RuntimeException( e );
        }
    }

    /**
     * Returns the next sample across both tracks in timestamp order, with its bytes loaded, or
     * null when both queues are empty. When timestamps are equal, the audio sample goes first
     * because the comparison is strict.
     */
    public Mp4Sample ReadNextSample(){
        Mp4Sample sample = null;
        if( _qVideoSamples.size() > 0 && _qAudioSamples.size() > 0 ) {
            if ( _qVideoSamples.peek().Timestamp < _qAudioSamples.peek().Timestamp )
                sample = _qVideoSamples.poll();
            else
                sample = _qAudioSamples.poll();
        }else if( _qVideoSamples.size() > 0 )
            sample = _qVideoSamples.poll();
        else if( _qAudioSamples.size() > 0 )
            sample = _qAudioSamples.poll();

        if( sample != null ){
            byte[] data;
            if( sample.IsAudio )
                 data = ReadAudio(sample);
            else
                data = ReadVideo(sample);

            // Returns a copy with Data set, so the objects held in AudioSamples and VideoSamples
            // keep Data null.
            sample = new Mp4Sample( sample.Offset, sample.Count, sample.Timestamp, sample.Index, sample.IsAudio);
            sample.Data = data;
        }

        return sample;
    }
    /**
     * Restarts reading from the first sample of each track; the queues hold the same sample
     * objects as the lists.
     */
    public void ResetRead(  ){
        _qAudioSamples = new LinkedBlockingQueue<>(AudioSamples);
        _qVideoSamples = new LinkedBlockingQueue<>(VideoSamples);
    }

    /**
     * Returns the earliest first timestamp and the latest last timestamp across both tracks, in
     * milliseconds. It takes each list's first and last entries as its time bounds, and both
     * values are 0 when there are no samples.
     */
    public long[] GetStartAndEndTimeTick(){
        long[] result = new long[2];
        if( AudioSamples.size() > 0 && VideoSamples.size() > 0 ){
            if( AudioSamples.get(0).Timestamp < VideoSamples.get(0).Timestamp )
                result[0] = AudioSamples.get(0).Timestamp;
            else
                result[0] = VideoSamples.get(0).Timestamp;

            if( AudioSamples.get(AudioSamples.size() - 1).Timestamp > VideoSamples.get(VideoSamples.size() - 1).Timestamp )
                result[1] = AudioSamples.get(AudioSamples.size() - 1).Timestamp;
            else
                result[1] = VideoSamples.get(VideoSamples.size() - 1).Timestamp;
        }
        else if( AudioSamples.size() > 0 ) {
            result[0] = AudioSamples.get( 0 ).Timestamp;
            result[1] = AudioSamples.get( AudioSamples.size() - 1 ).Timestamp;
        }
        else if( VideoSamples.size() > 0 ) {
            result[0] = VideoSamples.get( 0 ).Timestamp;
            result[1] = VideoSamples.get( VideoSamples.size() - 1 ).Timestamp;
        }

        return  result;
    }
    /**
     * Empties the lists and queues, so later ReadNextSample calls return null, then closes the
     * stream, channel and file.
     */
    public void Close(  ){
        try{
            AudioSamples.clear();
            VideoSamples.clear();

            _qAudioSamples.clear();
            _qVideoSamples.clear();

            _dis.close();
            _fc.close();
            _fis.close();
        }
        catch (Exception e){
            throw new RuntimeException( e );
        }
    }
}
