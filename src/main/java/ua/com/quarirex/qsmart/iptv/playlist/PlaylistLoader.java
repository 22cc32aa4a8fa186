/*
 * Loads a playlist off the main thread through an AsyncTask and passes the result, which may be a
 * failed list carrying an error, to the callback on the main thread.
 */
package ua.com.quarirex.qsmart.iptv.playlist;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class PlaylistLoader {

    public interface PlaylistCallback {
        void onLoaded(ChannelList playlist);
    }

    public static void load(String urlOrFileName, PlaylistCallback callback) {
        new LoadTask(callback).execute(urlOrFileName);
    }

    public static class LoadTask extends AsyncTask <String, Void, ChannelList > {

        private PlaylistCallback callback;

        public LoadTask(PlaylistCallback callback) {
            this.callback = callback;
        }

        @Override
        protected ChannelList doInBackground(String ... args ) {
            // args: 0 - urlOrFileName
            try {
                // A file: URL is decoded, so %20 becomes a space, and parsed as a local file;
                // other schemes go to parseUrl, and text that is not a URL, such as a bare path,
                // is read as a file name.
                URL url = new URL( args[ 0 ] );
                if ( url.getProtocol().equals( "file" ) )
                    return ChannelList.parseFile( new File( Uri.decode( url.getFile() ) ) );
                else
                    return ChannelList.parseUrl( url );
            } catch ( MalformedURLException e ) {
                return ChannelList.parseFile( new File( args[ 0 ] ) );
            }
        }

        @Override
        protected void onPostExecute( ChannelList channelList ) {
            if (callback != null)
                callback.onLoaded(channelList);
        }
    }
}
