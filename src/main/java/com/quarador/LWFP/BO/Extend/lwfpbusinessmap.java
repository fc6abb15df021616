/*
 * Extends the stored business-map record with data looked up lazily through the BusinessCache
 * singleton: its authorities, its parent node and its associated workflow. The flow-derived values
 * (flow id, flow name, UI module) are filled together by loadFlow, and each of their getters calls
 * it again while no flow has been found. The two copy methods overwrite this object's fields from
 * another map and return this, so calls can be chained.
 */
package com.quarador.LWFP.BO.Extend;

import com.quarador.LWFP.BLL.Cache.BusinessCache;
import com.quarador.LWFP.BLL.Object.Delegate;

public class lwfpbusinessmap extends com.quarador.LWFP.BO.lwfpbusinessmap
{
    private Delegate[] delegates;
    private Boolean IsOwn;

    public Boolean getIsOwn()
    {
        return IsOwn;
    }

    public void setIsOwn(Boolean value)
    {
        IsOwn = value;
    }

    public Delegate[] getDelegate()
    {
        return delegates;
    }

    public void setDelegate(Delegate[] value)
    {
        delegates = value;
    }

    private lwfpbusinessauthority[] authorities;

    /**
     * Resolved on first use and kept afterwards; if the cache returns null, the lookup runs again
     * on the next call.
     */
    public lwfpbusinessauthority[] getAuthorities()
    {
        if (authorities == null)
        {
            authorities = BusinessCache.getInstance().getAuthorities(this);
        }
        return authorities;
    }

    public void setAuthorities(lwfpbusinessauthority[] value)
    {
        authorities = value;
    }

    private lwfpbusinessmap parent;

    /**
     * Returns null for an unsaved node (no id) or a root (no parent id). Otherwise it queries the
     * cache on every call, so a value passed to setParent is replaced here.
     */
    public lwfpbusinessmap getParent()
    {
        if (getid() == null || getparentid() == null)
        {
            return null;
        }
        parent = BusinessCache.getInstance().get(getparentid());
        return parent;
    }

    public void setParent(lwfpbusinessmap value)
    {
        parent = value;
    }

    private String uiModule;

    //获取该业务的关联流程UIModule
    public String getUIModule()
    {
        if (flow == null)
        {
            loadFlow();
        }
        return uiModule;
    }

    public void setUIModule(String Value)
    {
        uiModule = Value;
    }

    private String flowid;

    /**
     * Overrides the base accessor so the flow id comes from this class's own field, which loadFlow
     * fills from the associated flow.
     */
    @Override
    public String getflowid()
    {
        if (flow == null)
        {
            loadFlow();
        }
        return flowid;
    }

    @Override
    public void setflowid(String Value)
    {
        flowid = Value;
    }

    private String flowname;

    public String getflowname()
    {
        if (flow == null)
        {
            loadFlow();
        }
        return flowname;
    }

    public void setflowname(String Value)
    {
        flowname = Value;
    }

    private lwfpflow flow;

    /**
     * Chooses the first in-use flow among those the cache lists for this business. For example,
     * with flows [A unused, B in use, C in use], B is chosen and its id, name and UI module are
     * copied. If no flow qualifies, flow stays null, the three fields keep their current values,
     * and the next getter call queries the cache again.
     */
    private void loadFlow()
    {
        if (getid() == null)
        {
            flow = null;
            return;// 未保存的节点，暂时默认没关联流程
        } // end if

        // 缓存中获取关联流程
        lwfpflow[] flows = BusinessCache.getInstance().getReferenceFlows(getid(), false);
        if (flows == null || flows.length <= 0)
        {
            return;
        } // end if
        for (int i = 0; i < flows.length; i++)
        {
            if (flows[i].getInuse())
            {
                this.flow = flows[i];
                flowid = flow.getflowid();
                flowname = flow.getflowname();
                uiModule = flow.getuimodule();
                return;
            } // end if
        } // next i
    }

    /**
     * Copies the persisted fields plus delegates and the own flag. Reading map.getflowid() can
     * make the source load its flow. Authorities, parent, UI module and flow name are left as they
     * are.
     */
    public lwfpbusinessmap clone2(lwfpbusinessmap map)
    {
        setid(map.getid());
        setbusinessno(map.getbusinessno());
        setbusinesstype(map.getbusinesstype());
        setflowid(map.getflowid());
        setorgid(map.getorgid());
        setorgname(map.getorgname());
        setitemname(map.getitemname());
        setnodetype(map.getnodetype());
        setparentid(map.getparentid());
        setdescription(map.getdescription());
        setfileids(map.getfileids());

        setsnprefix(map.getsnprefix());
        setsnsubfix(map.getsnsubfix());
        setsnformat(map.getsnformat());
        setsnstyle(map.getsnstyle());
        setorderid(map.getorderid());
        setcloudappid(map.getcloudappid());
        setaliasname(map.getaliasname());

        /* 业务流程类型（相对渠道而言） */
        setbusinesscategory(map.getbusinesscategory());
        setsncategory(map.getsncategory());

        setformobile(map.getformobile());
        setDelegate(map.getDelegate());
        setIsOwn(map.getIsOwn());
        return this;
    }

    /**
     * Also copies the lazily resolved values. Reading them from the source runs its cache lookups
     * (authorities, parent, flow), so the copy holds resolved data rather than nulls.
     */
    public lwfpbusinessmap clone(lwfpbusinessmap map)
    {
        setid(map.getid());
        setbusinessno(map.getbusinessno());
        setbusinesstype(map.getbusinesstype());
        setflowid(map.getflowid());
        setorgid(map.getorgid());
        setorgname(map.getorgname());
        setitemname(map.getitemname());
        setnodetype(map.getnodetype());
        setparentid(map.getparentid());
        setdescription(map.getdescription());
        setfileids(map.getfileids());

        setsnprefix(map.getsnprefix());
        setsnsubfix(map.getsnsubfix());
        setsnformat(map.getsnformat());
        setsnstyle(map.getsnstyle());
        setorderid(map.getorderid());
        setcloudappid(map.getcloudappid());
        setaliasname(map.getaliasname());

        /* 业务流程类型（相对渠道而言） */
        setbusinesscategory(map.getbusinesscategory());
        setsncategory(map.getsncategory());

        setformobile(map.getformobile());
        setAuthorities(map.getAuthorities());
        setUIModule(map.getUIModule());
        setParent(map.getParent());
        setDelegate(map.getDelegate());
        setflowid(map.getflowid());
        setflowname(map.getflowname());
        setIsOwn(map.getIsOwn());
        return this;
    }
}
