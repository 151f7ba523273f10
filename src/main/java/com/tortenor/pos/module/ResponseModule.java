package com.tortenor.pos.module;

import com.tortenor.pos.utill.JSONSTRINGS;

public class ResponseModule  {

    /**
     * baseurl must end with a slash. Returns null when anything inside throws.
     */
    public String getsection(String baseurl,String id)
    {
        String retval = null;
        String s=null;
        try
        {
            s=baseurl+"printer/v1/node/register?android_id="+id;
            retval = JSONSTRINGS.getJSONFromUrl(s);

        }catch(Exception e)

        {
            e.printStackTrace();
        }

        return retval;
    }

}
