/*
 * Gets the host part of a URL and reports whether it ends with a fixed domain suffix.
 */
package Proxy;

import java.util.StringTokenizer;

class allowedUrl
{
    public static boolean isDumbPipe(String url){
       String host=getHostString(url);
       System.out.println(url);
       if(host.toLowerCase().endsWith("fbcdn.net"))return true;
       return false;
    }
    public static String getHostString(String URL)  {
       StringTokenizer tok=new StringTokenizer(URL,"/");
       if(URL.toLowerCase().startsWith("http://")||URL.toLowerCase().startsWith("ftp://"))tok.nextToken();
       return tok.nextToken();
}
}
