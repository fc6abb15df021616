/*
 * Abstract base whose subclasses implement loginFinish, which takes model and parameter
 * EntityBeans, database and user names, a save flag, a file with print parameters, and upload and
 * completion listeners.
 */
package com.quarador.mobile.loaddata.newloaddata;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.io.File;
import java.util.Map;

public abstract class LoadDataUtil {

    public abstract void loginFinish(EntityBean Modle, int Intent, String KeyWord
            , String DatabaseName,String UserName, EntityBean Param
            , boolean IsSaveData, String Info_uuid
            , File file,String filename,Map PrintParams,
                                     LoadDataManagerFather.OnuploadFileLishtener onuploadFileLishtener
             , LoadDataManagerFather.OnRequestCompleteListener Listener);
}
