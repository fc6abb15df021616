/*
 * Adds readable names to a delegation record: owner name, the owner's organisation name, agent
 * name and business name. They are resolved lazily through OrganTreeCache and BusinessCache, and
 * the resolved user objects are cached in fields. The app id is turned into a string by
 * concatenation for the organisation-tree lookups. A setter's value is kept unless the matching
 * getter later resolves a user or business.
 */
package com.quarador.LWFP.BO.Extend;

import com.quarador.LEAP.BO.Authority.leapusertable;
import com.quarador.LWFP.BLL.Cache.BusinessCache;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganTreeCache;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "lwfpdelegate", namespace = "http://Extend.BO.LWFP.quarador.com")
public class lwfpdelegate extends com.quarador.LWFP.BO.lwfpdelegate implements Serializable
{
    private leapusertable ownerUser;
    private String businessName;

    private String agentName;
    private String ownerOrganName;
    private String ownerName;

    private leapusertable agentUser;

    /**
     * Tries the lookup with the owner's position first, then falls back to one without a position.
     * The full name is used if it is non-empty, otherwise the plain name. If no user is found, the
     * last stored ownerName is returned.
     */
    public String getOwnerName()
    {
        if(ownerUser == null)
        {
            ownerUser = OrganTreeCache.getInstance().getUserByFlag(getowner(), getownerposition(), getappid()+"");
        }

        if(ownerUser == null)
        {
            ownerUser = OrganTreeCache.getInstance().getUserByFlag(getowner(), getappid()+"");
        }

        if(ownerUser != null)
        {
            if(ownerUser.getfullname() != null && !ownerUser.getfullname().equals(""))
            {
                ownerName = ownerUser.getfullname();
            }else{
                ownerName = ownerUser.getname();
            }
        }

        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getOwnerOrganName()
    {
        if(ownerOrganName == null)
        {
            // loads ownerUser as a side effect
            this.getOwnerName();
            if(ownerUser != null)
            {
                ownerOrganName = OrganTreeCache.getInstance().getOrgan(ownerUser.getAppointposition().getorganizationid(),this.getappid()+"").getcnname();
            }
        }
        return ownerOrganName;
    }

    public void setOwnerOrganName(String ownerOrganName)
    {
        this.ownerOrganName = ownerOrganName;
    }

    public String getAgentName()
    {
        // The lookup runs only while agentUser is null, so a failed lookup is retried on the next
        // call and a stored agentName is returned in the meantime.
        if(this.agentUser == null)
        {
            agentUser = OrganTreeCache.getInstance().getUserByFlag(getagent(), getappid()+"");
            if(agentUser != null)
            {
                if(agentUser.getfullname() != null && !agentUser.getfullname().equals(""))
                {
                    agentName = agentUser.getfullname();
                }else{
                    agentName = agentUser.getname();
                }
            }
        }
        return agentName;
    }

    public void setAgentName(String agentName)
    {
        this.agentName = agentName;
    }

    /**
     * The name is taken from the cached business map's item name and kept once found. If the map
     * is missing, the result stays null.
     */
    public String getBusinessName()
    {
        if(businessName == null)
        {
            lwfpbusinessmap busMap = BusinessCache.getInstance().get(getbusinessid());
            if(busMap != null)
            {
                businessName = busMap.getitemname();
            }
        }
        return businessName;
    }

    public void setBusinessName(String bussinessName)
    {
        this.businessName = bussinessName;
    }

    /**
     * Reading the names from the source forces its lookups, so the copy carries the resolved
     * display names.
     */
    public lwfpdelegate clone(lwfpdelegate delegate)
    {
        setid(delegate.getid());
        setbusinessid(delegate.getbusinessid());
        setowner(delegate.getowner());
        setownerposition(delegate.getownerposition());

        setagent(delegate.getagent());
        setbegindate(delegate.getbegindate());
        setenddate(delegate.getenddate());
        setappid(delegate.getappid());

        setOwnerName(delegate.getOwnerName());
        setOwnerOrganName(delegate.getOwnerOrganName());
        setAgentName(delegate.getAgentName());
        setBusinessName(delegate.getBusinessName());
        return this;
    }
}
