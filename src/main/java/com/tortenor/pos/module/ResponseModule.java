/*
 * Requests the node registration text for a device id from a base URL, returning null if the
 * request throws.
 */
package com.tortenor.pos.module;

import com.tortenor.pos.utill.JSONSTRINGS;

public class ResponseModule  {

    public String getsection(String baseurl,String id)
    {
        String retval = null;
        try
        {
            // The base URL needs a trailing slash, since the path is joined on without one.
            retval = JSONSTRINGS.getJSONFromUrl(baseurl+"printer/v1/node/register?android_id="+id);

        }catch(Exception e)

        {
            e.printStackTrace();
        }

        return retval;
    }

}
