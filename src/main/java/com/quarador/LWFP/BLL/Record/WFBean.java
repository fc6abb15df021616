/*
 * Wraps one entity bean with a flat list of child entity beans, each tagged as insert, modify,
 * delete or unchanged, so a record and its detail rows travel together. The full constructors wrap
 * every child through the single-bean constructor, which fills that child's generated columns.
 * They then fill the parent's generated columns and copy the parent's primary key into each
 * child's declared parent field. megerResult lays a later result over a shallow copy, applying its
 * deletes, modifications and inserts to the child list by primary key. The static checkStruct adds
 * three workflow system columns to a module's first table when they are absent, together with
 * their field rows and module metadata.
 */
package com.quarador.LWFP.BLL.Record;

import com.quarador.LEAP.BLL.Cache.ModuleCache;
import com.quarador.LEAP.BLL.Cache.TableCache;
import com.quarador.LEAP.BO.Extend.leapmetadata;
import com.quarador.LEAP.BO.Extend.leapmodule;
import com.quarador.LEAP.BO.Extend.leaptable;
import com.quarador.LEAP.BO.leapdatafield;
import com.quarador.LEAP.Base.DAL.DataSource;
import com.quarador.LEAP.Base.DAL.SQLQuery.DynaQuery;
import com.quarador.LEAP.Base.DAL.Struct.Column;
import com.quarador.LEAP.Base.DAL.Struct.DataStructFactory;
import com.quarador.LEAP.Base.DAL.Struct.IDataStruct;
import com.quarador.LEAP.Base.DAL.Struct.Index;
import com.quarador.LEAP.Base.DAL.Transaction;
import com.quarador.LEAP.Base.Global;
import com.quarador.LEAP.Base.IO.IGnoreJSONSerialize;
import com.quarador.LEAP.Base.Objects.DataResult;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Session.LEAPContext;
import com.quarador.LWFP.BLL.Util.DALUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 表示一个明细 一个层级实体的 实体对象
 */
public class WFBean
{
	/// <summary>
	/// 添加
	/// </summary>
	public static final int beantype_insert = 0;
	///<summary>
	///修改
	///</summary>
	public static final int beantype_modify = 1;
	///<summary>
	///删除
	///</summary>
	public static final int beantype_delete = 2;
	///<summary>
	///不修改
	///</summary>
	public static final int beantype_nomodify = 9;
	
	public static final String WFBean_lwfp_serviceName  ="wfbean_lwfp_servicename";
	public static final String WFBean_lwfp_recordId  ="wfbean_lwfp_recordid";
	public static final String WFBean_lwfp_businessPkId  ="wfbean_lwfp_businesspkid";
	public static final String WFBean_lwfp_businessPkCol  ="wfbean_lwfp_businesspkcol";
	
	/**
	 * Leaves type at 0, which is beantype_insert, and both bean references null; copyShallow
	 * starts from this.
	 */
	public WFBean()
	{
	}
	
	/**
	 * Every bean in val becomes an inserted child. A temporary full instance is built and its
	 * state copied, so generated values and parent keys are written into the caller's own bean
	 * objects.
	 */
	public WFBean(EntityBean bean,EntityBean[] val,LEAPContext context)
	{
		WFBean entity = new WFBean(beantype_insert,false,false,bean,val,null,null,null,context);
		this.copyFrom(entity);
	}
	
	/**
	 * The call resolves to the EntityBean overload with delete and unchanged children null and
	 * forceUpdateColumns false.
	 */
	public WFBean(EntityBean bean,EntityBean[] insertBeans,EntityBean[] modifyBeans,LEAPContext context)
	{
		WFBean entity = new WFBean(beantype_insert,false,bean,insertBeans,modifyBeans,null,null,context);
		this.copyFrom(entity);
	}
	
	/**
	 * Adds deleted children; unchanged children stay null and forceUpdateColumns is false.
	 */
	public WFBean(EntityBean bean,EntityBean[] insertBeans,EntityBean[] modifyBeans,EntityBean[] deleteBeans,LEAPContext context)
	{
		WFBean entity = new WFBean(beantype_insert,false,false,bean,insertBeans,modifyBeans,deleteBeans,null,context);
		this.copyFrom(entity);
	}
	
	public WFBean(int type,boolean forceUpdateColumns,EntityBean bean,EntityBean[] insertBeans,EntityBean[] modifyBeans,EntityBean[] deleteBeans,EntityBean[] noModifyBeans,LEAPContext context)
	{
		// Passes isChild as false, so every child is built with forceUpdateColumns false.
		WFBean entity = new WFBean(type,forceUpdateColumns,false,bean,insertBeans,modifyBeans,deleteBeans,noModifyBeans,context);
		this.copyFrom(entity);
	}
	
	/**
	 * Children are listed in a fixed order: inserted, modified, deleted, unchanged. Each is built
	 * with the single-bean constructor, which fills its own generated fields first. isChild is
	 * handed to each child as its forceUpdateColumns argument, while forceUpdateColumns itself
	 * applies only to this bean.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})	
	public WFBean(int type,boolean forceUpdateColumns,boolean isChild,EntityBean bean,EntityBean[] insertBeans,EntityBean[] modifyBeans,EntityBean[] deleteBeans,EntityBean[] noModifyBeans,LEAPContext context)	
	{
		this.type = type;
		if(bean != null)
			this.primaryBean = bean;
		
		List list = new ArrayList();
		if(insertBeans != null)
		{
			for(int i=0;i<insertBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_insert,isChild,insertBeans[i],context);
				list.add(temp);
			}
		}
		
		if(modifyBeans != null)
		{
			for(int i=0;i<modifyBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_modify,isChild,modifyBeans[i],context);
				list.add(temp);
			}
		}		
		if(deleteBeans != null)
		{
			for(int i=0;i<deleteBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_delete,isChild,deleteBeans[i],context);
				list.add(temp);
			}
		}
		if(noModifyBeans != null)
		{
			for(int i=0;i<noModifyBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_nomodify,isChild,noModifyBeans[i],context);
				list.add(temp);
			}
		}
		// An empty list leaves childWfBeans null rather than an empty array; getChildBeans and
		// setParentKeys read null as no children.
		if(!list.isEmpty())
			this.childWfBeans = (WFBean[]) list.toArray(new WFBean[list.size()]);
		// The parent's generated fields must be filled before setParentKeys. A type 2 key with an
		// empty value gets its UUID here, and only then is it copied into every child's parent
		// field. Swapping the two calls would give children the value from before generation.
		this.initGeneratedFields(forceUpdateColumns,context);
		this.setParentKeys();
	}
	
	/**
	 * Each DataResult is turned into an EntityBean before wrapping, and children are always built
	 * with forceUpdateColumns false.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public WFBean(int type,boolean forceUpdateColumns,DataResult bean,DataResult[] insertBeans,DataResult[] modifyBeans,DataResult[] deleteBeans,DataResult[] noModifyBeans,LEAPContext context)
	{
		this.type = type;
		// A null bean leaves primaryBean null, so initGeneratedFields and setParentKeys both
		// return without doing anything.
		if(bean != null)
			this.primaryBean = bean.toEntityBean();
		
		List list = new ArrayList();
		if(insertBeans != null)
		{
			for(int i=0;i<insertBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_insert,false,insertBeans[i].toEntityBean(),context);
				list.add(temp);
			}
		}
		
		if(modifyBeans != null)
		{
			for(int i=0;i<modifyBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_modify,false,modifyBeans[i].toEntityBean(),context);
				list.add(temp);
			}
		}
		
		if(deleteBeans != null)
		{
			for(int i=0;i<deleteBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_delete,false,deleteBeans[i].toEntityBean(),context);
				list.add(temp);
			}
		}
		
		if(noModifyBeans != null)
		{
			for(int i=0;i<noModifyBeans.length;i++)
			{
				WFBean temp = new WFBean(beantype_nomodify,false,noModifyBeans[i].toEntityBean(),context);
				list.add(temp);
			}
		}
		
		if(!list.isEmpty())
			this.childWfBeans = (WFBean[]) list.toArray(new WFBean[list.size()]);
		this.initGeneratedFields(forceUpdateColumns,context);
		this.setParentKeys();
	}
	
	/**
	 * Builds a single-level instance used for children. It fills generated fields but has no
	 * children of its own, so it never sets parent keys, and nesting stops at one level.
	 */
	private WFBean(int type,boolean forceUpdateColumns,EntityBean bean,LEAPContext context)
	{
		this.type = type;
		this.primaryBean = bean;		
		this.initGeneratedFields(forceUpdateColumns,context);
	}
	
	/**
	 * The annotation keeps this out of JSON serialization. It returns the children's entity beans
	 * in childWfBeans order, or null when there are none.
	 */
	@IGnoreJSONSerialize
	public EntityBean[] getChildBeans()
	{
		if(this.childWfBeans == null)
			return null;
		
		EntityBean[] arrays = new EntityBean[this.childWfBeans.length];
		for(int i=0;i<this.childWfBeans.length;i++)
		{
			arrays[i] = this.childWfBeans[i].getPrimaryBean();
		}
		return arrays;
	}
	
	public static String checkStruct(String moduleName,LEAPContext context)throws Exception
	{
		DataSource source = null;
		Transaction ctrans = null;
		IDataStruct dataStruct = null;
		try
		{
			Global.getInstance().LogInfo("--" + moduleName);
			leapmodule module = ModuleCache.getInstance().get(moduleName);
			if(module == null)
				throw new Exception("加载数据模型失败！");			
			// Only the module's first table is checked and extended.
			leaptable table = TableCache.getInstance().get(module.gettables()[0]);
			if(table == null)
				throw new Exception("加载数据表失败！");			
			String tableName = table.getname();
			leapdatafield field = table.getFieldByName("WF_ENTRY_ID");
			leapmetadata metadata = module.getByName("WF_ENTRY_ID".toLowerCase());
			// When both the field row and the module metadata for WF_ENTRY_ID exist, only the
			// label and the index are maintained. A cnname other than "_系统字段" is rewritten and
			// saved, the table cache is cleared, and an index on wf_entry_id is added if none
			// exists. A label that already matches skips the index check entirely.
			if(field != null && metadata !=null)
			{
				if(field.getcnname() == null || !field.getcnname().equals("_系统字段"))
				{
					field.setcnname("_系统字段");
					source = Global.getInstance().getDataSource();
					source.Update(field);
					
					TableCache.getInstance().clear(tableName);
					dataStruct = DataStructFactory.getInstance().get(source,tableName);
					dataStruct.begin();
					if(!dataStruct.hasIndexByColumns(new String[] {"wf_entry_id"}))
					{
						Index index = new Index(tableName+"_idx_wf_entry_id", new String[]{"wf_entry_id"}, false, false, false);
						dataStruct.addIndex(index);
					}
					dataStruct.end();
				}
			}else
			{	
				// Otherwise the missing rows are written in one transaction. The physical column
				// is added only when the table lacks it, so an existing column is reused and only
				// its field row is written.
				source = Global.getInstance().getDataSource();
				ctrans = source.createTransaction();
				
				String fieldId = UUID.randomUUID().toString().replace("-", "");
				if(field == null)
				{
					dataStruct = DataStructFactory.getInstance().get(source,table.getname());
					Boolean hasColumn = false;
					dataStruct.begin();
					hasColumn = dataStruct.hasColumn("WF_ENTRY_ID");
					dataStruct.end();
					if(!hasColumn)
					{
						dataStruct.begin();				
						// The column is a VARCHAR of length 32, while the field row records
						// maxsize 64. Field type "12" equals java.sql.Types.VARCHAR.
						Column proper = new Column("WF_ENTRY_ID", Types.VARCHAR, 32);
						dataStruct.addColumn(proper);
						dataStruct.end();
					}
					
					field = new leapdatafield();
					field.setid(fieldId);	
					field.settablename(tableName);
					field.setname("WF_ENTRY_ID".toLowerCase());
					field.setcnname("系统字段");
					field.setcode("WF_ENTRY_ID".toLowerCase());
					field.setdatatype(Types.VARCHAR);
					field.setispk(0);
					field.setmaxsize(64);
					field.setorderid(99999);
					field.setCloudappid(context.getCurrentCloudAppID());
					field.setFieldtype("12");
					source.Insert(field, ctrans);				
				}
				if(metadata == null)
				{
					metadata = new leapmetadata();
					metadata.setid(UUID.randomUUID().toString().replace("-", ""));
					metadata.setmodulename(moduleName);
					// The metadata points at the new field id, or at the existing field's id when
					// only the metadata was missing.
					metadata.setfileldid(field.getid());	
					metadata.setname("WF_ENTRY_ID".toLowerCase());
					metadata.setcnname("系统字段");
					metadata.setcode("WF_ENTRY_ID".toLowerCase());
					metadata.setorderid(99999);
					metadata.setCloudappid(context.getCurrentCloudAppID());
					source.Insert(metadata, ctrans);
				}
				// The commit comes before the cache clears so that the next ModuleCache or
				// TableCache load reads the new rows.
				ctrans.commit();
				
				ModuleCache.getInstance().clear(moduleName);
				TableCache.getInstance().clear(tableName);
			}
			
			
			// The later lookups still use the table and module objects loaded at the start, not
			// ones reloaded after the cache clears.
			field = table.getFieldByName("WF_HAS_ARCH");
			metadata = module.getByName("WF_HAS_ARCH".toLowerCase());
			// WF_HAS_ARCH goes through the same creation steps as WF_ENTRY_ID, but an existing
			// pair gets no label or index changes.
			if(field == null || metadata ==null)
			{
				String fieldId = UUID.randomUUID().toString().replace("-", "");
				source = Global.getInstance().getDataSource();
				ctrans = source.createTransaction();
				if(field == null)
				{
					dataStruct = DataStructFactory.getInstance().get(source,table.getname());
					dataStruct.begin();
					Boolean hasColumn = dataStruct.hasColumn("WF_HAS_ARCH");
					dataStruct.end();
					if(!hasColumn)
					{
						dataStruct.begin();				
						// Creates an INTEGER column with no length; field type "4" equals
						// java.sql.Types.INTEGER.
						Column proper = new Column("WF_HAS_ARCH", Types.INTEGER);
						dataStruct.addColumn(proper);
						dataStruct.end();
					}
					
					field = new leapdatafield();
					field.setid(fieldId);	
					field.settablename(tableName);
					field.setname("WF_HAS_ARCH".toLowerCase());
					field.setcnname("系统字段");
					field.setcode("WF_HAS_ARCH".toLowerCase());
					field.setmaxsize(64);
					field.setdatatype(java.sql.Types.INTEGER);
					field.setispk(0);
					field.setorderid(99999);
					field.setCloudappid(context.getCurrentCloudAppID());
					field.setFieldtype("4");
					source.Insert(field, ctrans);			
				}
				if(metadata == null)
				{
					metadata = new leapmetadata();
					metadata.setid(UUID.randomUUID().toString().replace("-", ""));
					metadata.setmodulename(moduleName);
					metadata.setfileldid(field.getid());	
					metadata.setname("WF_HAS_ARCH".toLowerCase());
					metadata.setcnname("系统字段");
					metadata.setcode("WF_HAS_ARCH".toLowerCase());
					metadata.setorderid(99999);
					metadata.setCloudappid(context.getCurrentCloudAppID());
					source.Insert(metadata, ctrans);
				}
				ctrans.commit();
				
				ModuleCache.getInstance().clear(moduleName);
				TableCache.getInstance().clear(tableName);
			}
			
			field = table.getFieldByName("WF_ENTRY_DELETED");
			metadata = module.getByName("WF_ENTRY_DELETED".toLowerCase());
			// WF_ENTRY_DELETED follows the WF_HAS_ARCH steps in its own transaction.
			if(field == null || metadata ==null)
			{	
				String fieldId = UUID.randomUUID().toString().replace("-", "");
				
				source = Global.getInstance().getDataSource();
				ctrans = source.createTransaction();
				
				if(field == null)
				{
					dataStruct = DataStructFactory.getInstance().get(source,table.getname());
					dataStruct.begin();
					Boolean hasColumn = dataStruct.hasColumn("WF_ENTRY_DELETED");
					dataStruct.end();
					if(!hasColumn)
					{
						dataStruct.begin();				
						Column proper = new Column("WF_ENTRY_DELETED", Types.INTEGER);
						dataStruct.addColumn(proper);
						dataStruct.end();
					}
					
					field = new leapdatafield();
					field.setid(fieldId);	
					field.settablename(tableName);
					field.setname("WF_ENTRY_DELETED".toLowerCase());
					field.setcnname("系统字段");
					field.setcode("WF_ENTRY_DELETED".toLowerCase());
					field.setmaxsize(64);
					field.setdatatype(java.sql.Types.INTEGER);
					field.setispk(0);
					field.setorderid(99999);
					field.setCloudappid(context.getCurrentCloudAppID());
					field.setFieldtype("4");
					source.Insert(field, ctrans);			
				}
				if(metadata == null)
				{
					metadata = new leapmetadata();
					metadata.setid(UUID.randomUUID().toString().replace("-", ""));
					metadata.setmodulename(moduleName);
					metadata.setfileldid(field.getid());	
					metadata.setname("WF_ENTRY_DELETED".toLowerCase());
					metadata.setcnname("系统字段");
					metadata.setcode("WF_ENTRY_DELETED".toLowerCase());
					metadata.setorderid(99999);
					metadata.setCloudappid(context.getCurrentCloudAppID());
					source.Insert(metadata, ctrans);
				}
				ctrans.commit();
				
				ModuleCache.getInstance().clear(moduleName);
				TableCache.getInstance().clear(tableName);
			}
			return tableName;
		}catch(Exception ex)
		{
			// On any failure the error is logged, the most recently created transaction is rolled
			// back and the exception is rethrown. The finally block then closes the latest data
			// struct and transaction.
			Global.getInstance().LogError(ex);
			if(ctrans != null)
				ctrans.rollback();
			throw ex;
		}finally
		{
			if(dataStruct != null)
			{
				try
				{
					dataStruct.close();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if(ctrans != null)
				ctrans.close();
		}
	}
	
	/**
	 * Builds the merged view on a shallow copy. The copy gets a new child array, but child WFBeans
	 * and entity beans stay shared with this bean and with result. Each result child is matched by
	 * the primary key column of its own bean name. A delete removes the first child with that key,
	 * a modify replaces it, an insert is appended, and an unchanged child is ignored. Example:
	 * children [A id=1, B id=2] merged with [delete id=1, insert C] give [B, C].
	 */
	public WFBean megerResult(WFBean result)
	{
		// copyShallow does not copy type, so the returned bean has type 0, beantype_insert,
		// whatever this bean's type is.
		WFBean target = this.copyShallow();
		// A non-null primary bean from result replaces the copy's; a null one keeps this bean's.
		if(result.getPrimaryBean() != null)
		{
			target.setPrimaryBean(result.getPrimaryBean());
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List list = new ArrayList();
		if(target.getChildWfBeans() != null)
		{
			for(int i=0;i<target.getChildWfBeans().length;i++)
			{
				list.add(target.getChildWfBeans()[i]);
			}
		}		
		if(result.getChildWfBeans() != null)
		{
			for(int i=0;i<result.getChildWfBeans().length;i++)
			{
				WFBean tempResult = result.getChildWfBeans()[i];
				if(tempResult.getType() == beantype_delete)
				{
					String bname = tempResult.getPrimaryBean().getbeanname();
					String pkColumn = DALUtil.getPkColumn(bname);
					String id = tempResult.getPrimaryBean().getString(pkColumn);
					// A delete or modify whose key matches no child leaves the list unchanged.
					for(int k=0;k<list.size();k++)
					{
						WFBean temp = (WFBean)list.get(k);
						if(temp.getPrimaryBean().getString(pkColumn).equals(id))
						{
							list.remove(k);
							break;
						}
					}
				}else if(tempResult.getType() == beantype_modify)
				{
					String bname = tempResult.getPrimaryBean().getbeanname();
					String pkColumn = DALUtil.getPkColumn(bname);
					String id = tempResult.getPrimaryBean().getString(pkColumn);
					for(int k=0;k<list.size();k++)
					{
						WFBean temp = (WFBean)list.get(k);
						if(temp.getPrimaryBean().getString(pkColumn).equals(id))
						{
							list.set(k, tempResult);
							break;
						}
					}
				}else if(tempResult.getType() == beantype_insert)
				{
					list.add(tempResult);
				}				
			}
		}		
		// An empty result is stored as null, matching the constructors.
		if(list.isEmpty())
			target.setChildWfBeans(null);
		else
			target.setChildWfBeans((WFBean[]) list.toArray(new WFBean[list.size()]));
		return target;
	}
	
	/**
	 * Shares the primary bean and the child array by reference and leaves type at 0.
	 */
	private WFBean copyShallow()
	{
		WFBean val = new WFBean();
		val.setPrimaryBean(this.primaryBean);
		val.setChildWfBeans(this.childWfBeans);
		return val;
	}
	
	/**
	 * Takes over type, primary bean and child array by reference from the temporary instance built
	 * in the public constructors.
	 */
	private void copyFrom(WFBean val)
	{
		this.setType(val.getType());
		this.setPrimaryBean(val.getPrimaryBean());
		this.setChildWfBeans(val.getChildWfBeans());
	}
	
	/**
	 * Grows the array by one on each call, copying every element. Two children become three, with
	 * bean at index 2; a null array becomes a one-element array.
	 */
	private void addChildWfBean(WFBean bean)
	{
		if(this.childWfBeans != null)
		{
			int len = this.childWfBeans.length + 1;
			WFBean[] list = new WFBean[len];
			for(int i=0;i<this.childWfBeans.length;i++)
			{
				list[i] = this.childWfBeans[i];
			}	
			list[list.length - 1] = bean;
			this.childWfBeans = list;
			list = null;
		}else
		{
			this.childWfBeans = new WFBean[] {bean};
		}
	}
	
	@SuppressWarnings("unused")
	private void replaceChildWfBean(WFBean bean)
	{
		try
		{
			boolean found = false;
			EntityBean cb = bean.getPrimaryBean();
			String bname = cb.getbeanname();
			String pkColumn = DALUtil.getPkColumn(bname);					
			String cid = DALUtil.getPKID(cb);
			String cvalue = null;
			
			if(this.childWfBeans == null)
				throw new Exception("replace Child bean Error, target is null. moduleName:"+bname +" id:" + cid);
			
			for(int i=0;i<this.childWfBeans.length;i++)
			{
				WFBean target = this.childWfBeans[i];
				EntityBean tv = target.getPrimaryBean();
				String tname = tv.getbeanname();
				cvalue = tv.getString(cid);
				if(tname.equals(cb.getbeanname()))
				{
					if(cvalue != null && cvalue.equals(cb.getString(pkColumn)))
					{							
						String[] names = cb.getBeanFieldNames();
						if(names !=null && names.length >0)
						{
							for(int j=0;j<names.length;j++)
							{	
								tv.set(names[j], cb.getString(names[j]));							
							}
						}
						target.setPrimaryBean(tv);
						this.childWfBeans[i] = target;
						found = true;
						break;
					}					
				}
			}			
			if(!found)
				throw new Exception("replace Child bean Error, bean not found. moduleName:"+bname +" id:" + cid);
		}catch(Exception ex)
		{
			Global.getInstance().LogError(this, ex);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void removeChildWfBean(WFBean bean)
	{
		try
		{
			int index = -1;
			EntityBean cb = bean.getPrimaryBean();
			String bname = cb.getbeanname();
			String pkColumn = DALUtil.getPkColumn(bname);					
			String cid = DALUtil.getPKID(cb);
			String cvalue = null;
			
			if(this.childWfBeans == null)
				throw new Exception("remove Child bean Error, target is null. moduleName:"+bname +" id:" + cid);
			
			for(int i=0;i<this.childWfBeans.length;i++)
			{
				WFBean target = this.childWfBeans[i];
				EntityBean tv = target.getPrimaryBean();
				String tname = tv.getbeanname();
				cvalue = tv.getString(cid);
				if(tname.equals(cb.getbeanname()))
				{
					if(cvalue != null && cvalue.equals(cb.getString(pkColumn)))
					{							
						index = i;
						break;
					}					
				}
			}			
			if(index < 0)
				throw new Exception("remove Child bean Error, bean not found. moduleName:"+bname +" id:" + cid);
			
			List list = new ArrayList();
			for(int i=0;i<this.childWfBeans.length;i++)
			{
				list.add(this.childWfBeans[i]);
			}
			list.remove(index);
			if(list.isEmpty())
				this.childWfBeans = null;
			else
				this.childWfBeans =(WFBean[]) list.toArray(new WFBean[list.size()]);
			
		}catch(Exception ex)
		{
			Global.getInstance().LogError(this, ex);
		}
	}
	
	/**
	 * Fills columns according to each field's generator type in the table metadata; a null type or
	 * type 1 is skipped. Any failure, such as a bean name with no table, is logged and swallowed,
	 * and the bean may be left partly filled.
	 */
	private void initGeneratedFields(boolean forceUpdateColumns,LEAPContext context)	
	{
		try
		{
			if(this.primaryBean == null)
				return;
			
			Date currentTime = context.getUserCurrentTime();
			String bname = this.primaryBean.getbeanname();
			String tableName = DALUtil.getTableName(bname);
			if(tableName == null)
				throw new Exception("获取数据模型："+bname+"的tablename失败！");
			
			leaptable table = TableCache.getInstance().get(tableName);
			if(table == null)
				throw new Exception("获取leaptable失败, tablename:" +tableName);			
			
			leapdatafield[] fields = table.getFields();		    
			for(int i=0;i<fields.length;i++)
			{	
				leapdatafield df = fields[i];
				if(df.getgeneratortype() != null && df.getgeneratortype() != 1)
				{
					switch(df.getgeneratortype())
					{
						// Type 2 applies to inserts and to primary-key fields of any type. An
						// empty value gets a 32-character hex UUID. A present value with
						// forceUpdateColumns turns this bean into a modify, so an insert whose key
						// is already "abc" ends with type 1.
						case 2:
							if(this.type == beantype_insert || df.getispk() == 1)
							{
								String value = this.primaryBean.getString(df.getname());
								if(value ==null || value.equals(""))
									this.primaryBean.set(df.getname(), UUID.randomUUID().toString().replace("-", ""));
								else
								{
									if(forceUpdateColumns)
										this.type = beantype_modify;
								}
							}
							break;
						case 3:
							// On insert only, the next value is the largest value in the whole
							// table plus one, with no filter. For example, a max of 41 gives 42.
							// An empty table returns null and leaves the field unset.
							if(this.type != beantype_insert)
								break;
							DynaQuery query = new DynaQuery(table.getenname());
							query.setDataBaseType(Global.getInstance().getDataSource(table.getdatasourcename()).getDataBaseType());
							query.Fields.add("max("+df.getname()+")");
							try
							{
								DataSource source = Global.getInstance().getDataSource(table.getdatasourcename());
								// The query runs on the data source named by the table. A
								// non-numeric maximum makes parseInt throw; that is logged here
								// and the field stays unset.
								String obj = source.ExecuteScalar(query);
								if(obj != null)
								{
									Integer num = Integer.parseInt(obj);
									if(num != null)
									{
										this.primaryBean.set(df.getname(), num + 1);
									}
								}
							}catch(Exception ex)
							{
								Global.getInstance().LogError(this, ex);
							}
							break;						
					}
				}
			}
			
			// The second pass runs after the first so it sees a type already switched to modify.
			// In that case createtime and creator are kept, because those two names are written
			// only on insert.
			for(int i=0;i<fields.length;i++)
			{	
				leapdatafield df = fields[i];
				if(df.getgeneratortype() != null && df.getgeneratortype() != 1)
				{
					switch(df.getgeneratortype())
					{
						case 4:
							// Type 4 stamps the user's current time on every such field except
							// createtime, which is stamped only on insert. Type 5 does the same
							// with the user flag and creator.
							if(this.type == beantype_insert || !df.getname().equals("createtime"))
								this.primaryBean.set(df.getname(),currentTime);
							break;
						case 5:
							if(context != null && (this.type == beantype_insert || !df.getname().equals("creator")))
								this.primaryBean.set(df.getname(),context.getUserFlag());
							break;
						case 6:
							// Type 6 writes the current position id on every call, whatever the
							// type.
							if(context != null)
								this.primaryBean.set(df.getname(),context.getCurrentPositionID());
							break;
					}
				}
			}
		}catch(Exception ex)
		{
			Global.getInstance().LogError(this, ex);
		}
	}
	
	/**
	 * Copies this bean's primary key value into the parent field of each direct child whose entity
	 * bean declares one; other children are left alone. It must run after initGeneratedFields so
	 * that a generated key already exists.
	 */
	private void setParentKeys()
	{
		if(this.childWfBeans == null || this.childWfBeans.length ==0)
			return;
		if(this.primaryBean == null)
			return;
		String bname = this.getPrimaryBean().getbeanname();
		String pkColumn = DALUtil.getPkColumn(bname);
		String id = this.primaryBean.getString(pkColumn);		
		for(int i=0;i<this.childWfBeans.length;i++)
		{
			WFBean wbean = this.childWfBeans[i];
			EntityBean eb = wbean.getPrimaryBean();
			String parent = eb.getParentField();
			if(parent != null)
			{
				eb.set(parent, id);
			}
		}
	}
	
	public EntityBean getPrimaryBean() 
	{
		return primaryBean;
	}

	public void setPrimaryBean(EntityBean primaryBean) 
	{
		this.primaryBean = primaryBean;
	}
	
	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}
	
	public WFBean[] getChildWfBeans() 
	{
		return this.childWfBeans;
	}

	public void setChildWfBeans(WFBean[] childWfBeans) 
	{
		this.childWfBeans = childWfBeans;
	}
	
	/**
	 * Holds one of the beantype codes; it can change from insert to modify during
	 * initGeneratedFields.
	 */
	private int type;
	/**
	 * A null childWfBeans means no children; the constructors, megerResult and removeChildWfBean
	 * store null instead of an empty array.
	 */
	private EntityBean primaryBean;private WFBean[] childWfBeans;
}
