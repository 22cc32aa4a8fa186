/*
 * Parses M3U playlist text into channels and the groups they belong to. parseFile and parseUrl
 * open a stream and hand it to parseStream, which sniffs the charset from the first bytes, checks
 * the #EXTM3U header, then pairs each #EXTINF line's name and attributes with the next line that
 * is not a comment, taken as the channel URL. Groups are built in order: Favorites and All first,
 * one custom group per distinct group-title, and an Empty group last when any custom group exists.
 * A failure to open or decode gives a list holding only an error string.
 */
package ua.com.quarirex.qsmart.iptv.playlist;

import android.text.TextUtils;

import ua.com.quarirex.qsmart.iptv.utils.HttpUtils;
import ua.com.quarirex.qsmart.iptv.utils.StringTrimmer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Parser class for playlist in M3U format.
 */

public class ChannelList {
    private static String headerTag="#EXTM3U";
    private static String infoTag="#EXTINF";
    private static String epgUrlAttr="url-tvg=";

    private static String tvgNameAttr="tvg-name=";
    private static String tvgLogoAttr="tvg-logo=";
    private static String groupTitleAttr="group-title=";

    /**
     * Linear scan by exact URL match; returns the position of the first match, or -1.
     */
    public int indexOfUrl(String url) {
        int i = 0;
        for (Channel ch : channels) {
            if (ch.url.equals(url)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<FavoriteStore> getGroups() {
        return groups;
    }

    /**
     * Index 1 is the All group that parseStream adds right after Favorites.
     */
    public FavoriteStore getAllGroup() {
        return getGroups().get(1);
    }

    private List<Channel> channels=new ArrayList<>();
    private List<FavoriteStore> groups=new ArrayList<>();
    private String error = null;

    public String getError() {
        return error;
    }

    /**
     * The value runs from just after the key to the closing quote when quoted, else to the next
     * space, or to the end of meta either way. For meta ' -1 tvg-name="Channel 1" tvg-logo=a.png'
     * and key tvg-name= it returns Channel 1; with key tvg-logo= it returns a.png. A missing key,
     * or a key with nothing after it, gives an empty string.
     */
    public static String extractAttribute(String meta, String key){
        int attr=meta.indexOf(key);
        if(attr>=0 && attr+key.length()<meta.length()){
            int start, end;
            if(meta.charAt(attr+key.length())=='"'){
                start=attr+key.length()+1;
                end=meta.indexOf('"', start);
            } else {
                start=attr+key.length();
                end=meta.indexOf(' ', start);
            }
            if(end<0) end=meta.length();
            return meta.substring(start,end);
        }
        return "";
    }

    /**
     * Any exception becomes a failed list with the exception text as its error; parseStream closes
     * the file stream.
     */
    public static ChannelList parseFile(File file){
        try {
            InputStream is=new FileInputStream(file);
            return parseStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return failedPlaylist( e.toString() );
        } catch (Exception e) {
            e.printStackTrace();
            return failedPlaylist( e.toString() );
        }
    }

    public static ChannelList parseStream(InputStream is){
        BufferedInputStream bis = new BufferedInputStream( is );
        try {
            // Marking before the sniffing read lets reset rewind, so the reader still starts at
            // the first byte. One read may return fewer than 8000 bytes, or -1 on an empty stream;
            // on a read error dataLen stays 0.
            bis.mark( 8000 );
            byte[] data = new byte[8000];
            int dataLen = 0;
            try {
                dataLen = bis.read( data );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            String encoding = HttpUtils.detectCharset( data, dataLen );
            try {
                bis.reset();
            } catch ( IOException e ) {
                e.printStackTrace();
                return failedPlaylist( e.toString() );
            }
            BufferedReader reader;
            try {
                // Without a detected charset the platform default is used.
                reader=encoding != null ?
                        new BufferedReader( new InputStreamReader( bis, encoding ) ) :
                        new BufferedReader( new InputStreamReader( bis ) );
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
                return failedPlaylist( e.toString() );
            }
            ChannelList list=new ChannelList();

            FavoriteStore currentGroup = null;
            FavoriteStore emptyGroup = new FavoriteStore( FavoriteStore.GroupType.Empty );
            // Favorites and All take indexes 0 and 1, which getAllGroup relies on.
            list.groups.add( new FavoriteStore( FavoriteStore.GroupType.Fav ) );
            list.groups.add( new FavoriteStore( FavoriteStore.GroupType.All ) );
            // Lets a group-title that reappears after other groups reuse its first group instead
            // of adding a duplicate.
            Hashtable<String, FavoriteStore> groupsByTitle= new Hashtable<String, FavoriteStore>();

            try {
                String line;
                boolean isHeader=true;
                String name="";
                String logo="";
                String tvgName="";
                String groupTitle = "";
                String prevGroupTitle = "";

                while ((line=reader.readLine())!=null){
                    line= StringTrimmer.trimStartChars( line, " \t\r\n" );
                    line= StringTrimmer.trimEndChars( line, " \t" );
                    if(line.length()==0)
                        continue;
                    if(isHeader){ // expects m3u header: #EXTM3U url-tvg=http://.....
                        if( line.charAt( 0 ) == '\uFEFF' )
                            line = line.substring(1); // strip utf-8 WORD-ORDER-MARK

                        // The first non-blank line must start with #EXTM3U; otherwise parsing
                        // stops and the list has no channels and no error.
                        if(line.substring(0, headerTag.length()).equals(headerTag)) {
                            String epgUrl= extractAttribute( line, epgUrlAttr);

                            isHeader=false;
                            continue;
                        } else {
                            break;
                        }
                    }
                    // parsing meta: #EXTINF: -1 tvg-name="Channel 1" tvg-logo="http://.../ch1.png" group-title="News",[Ch1] Channel 1
                    if(line.startsWith(infoTag)){
                        // The first comma ends the meta, so a channel name keeps any later
                        // commas. A line with no colon before a comma is skipped.
                        int colonPos=line.indexOf(':');
                        int commaPos=line.indexOf(',');
                        if(colonPos<0 || commaPos<0 || commaPos <= colonPos)
                            continue;
                        // For '#EXTINF:-1 group-title="News",Ch1, HD' meta is '-1
                        // group-title="News"' and name is 'Ch1, HD'.
                        name = line.substring( commaPos + 1 ).trim();
                        String meta = line.substring( colonPos + 1, commaPos );

                        tvgName = extractAttribute( meta, tvgNameAttr );
                        logo= extractAttribute( meta, tvgLogoAttr);
                        groupTitle = extractAttribute(meta, groupTitleAttr);
                    } else {
                        if(line.charAt( 0 ) == '#'){
                            //skip not parsed meta data
                        } else {
                            // Because groupTitle is cleared after each channel, a channel whose
                            // #EXTINF has no group-title stays in the group of the channel before
                            // it; channels before any group-title go to the Empty group.
                            if (!TextUtils.isEmpty(groupTitle) && !groupTitle.equals(prevGroupTitle)) {
                                if (groupsByTitle.containsKey( groupTitle )) currentGroup = groupsByTitle.get( groupTitle );
                                else {
                                    currentGroup = new FavoriteStore( groupTitle );
                                    list.groups.add( currentGroup );
                                    groupsByTitle.put(groupTitle, currentGroup);
                                }
                                prevGroupTitle = groupTitle;
                            }
                            
                            //get url, add to list
                            Channel ch= new Channel();
                            ch.url=line;
                            ch.title = name;
                            ch.tvgName = tvgName;
                            ch.tvgLogo = logo;

                            ch.group = currentGroup == null ? emptyGroup : currentGroup;
                            
                            list.channels.add(ch);

                            // Clearing these keeps one #EXTINF's data from being applied to a
                            // later URL line that has none.
                            name="";
                            logo="";
                            tvgName="";
                            groupTitle="";
                        }
                    }
                }
            } catch (IOException e) {
                // A read error keeps the channels parsed so far and records the error.
                list.error = e.toString();
                e.printStackTrace();
            }
            // The Empty group is listed only when custom groups exist, so a playlist with no
            // group-title shows just Favorites and All.
            if ( list.groups.size() > 2 ) list.groups.add( emptyGroup );
            return list;
        } finally {
            // close the stream always, no matter if exception happened or not
            try {
                bis.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the HTTP helpers to connect, then parses the response body; any exception becomes a
     * failed list.
     */
    public static ChannelList parseUrl(URL url){
        try {
            HttpURLConnection connection = HttpUtils.openHttpConnection( url );
            HttpUtils.connectAndGetCode( connection );
            InputStream is = connection.getInputStream();
            return parseStream( is );
        } catch (IOException e) {
            e.printStackTrace();
            return failedPlaylist(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return failedPlaylist(e.toString());
        }
    }

    private static ChannelList failedPlaylist(String errorString) {
        ChannelList pl = new ChannelList();
        pl.error = errorString;
        return pl;
    }
}
