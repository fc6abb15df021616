/*
 * Resolves a frequent contact's position and user on demand through OrganTreeCache and caches both
 * once found. The user lookup depends on the position: the contact flag is matched within the
 * resolved position's id.
 */
package com.quarador.LWFP.BO.Extend;

import com.quarador.LEAP.BLL.Cache.Extend.leapposition;
import com.quarador.LEAP.BO.Authority.leapusertable;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganTreeCache;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "lwfpfrequentcontact", namespace = "http://Extend.BO.LWFP.quarador.com")
public class lwfpfrequentcontact extends com.quarador.LWFP.BO.lwfpfrequentcontact implements Serializable
{
    public lwfpfrequentcontact()
    {
    }

    private leapusertable contUser = null;

    /**
     * Returns null if the position or the user cannot be resolved, and retries on a later call.
     * Once a user is cached, appId is ignored on later calls.
     */
    public leapusertable getContUser(String appId)
    {
        if (contUser == null)
        {
            leapposition lp = getContPosition();
            if (lp == null)
            {
                return null;
            }
            contUser = OrganTreeCache.getInstance().getUserByFlag(this.getcontactflag(), lp.getid(), appId);
            if (contUser == null)
            {
                return null;
            }
        }
        return contUser;
    }

    public void setContUser(leapusertable value)
    {
        contUser = value;
    }

    private leapposition contPosition = null;

    public leapposition getContPosition()
    {
        if (contPosition == null)
        {
            // The cloud app id is converted with String.valueOf to match the cache's string app-id
            // parameter.
            contPosition = OrganTreeCache.getInstance().getPosition(this.getcontactposition(), String.valueOf(this.getcloudappid()));
        }
        return contPosition;
    }

    public void setContPosition(leapposition value)
    {
        contPosition = value;
    }

}
