/*
 * Takes LDBHelper through the life of a LogBean table. getTableVision is 0 before createTable and
 * positive after it. Three beans are inserted, a QueryBuilder filtered on type "1" returns two
 * rows, countOf gives three, and deleteAll leaves queryForAll empty.
 */
package com.quarador.android.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.solmera.app.log.LogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.WeexPages;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LDBHelperTest {
    @Test
    public void localDatabaseCreatesQueriesCountsAndDeletes() throws Exception {
        // Runs before anything touches LDBHelper, because the first check expects getTableVision
        // to report 0.
        WeexPages.freshStatics();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, LDBHelper.getTableVision(context, LogBean.class));
        assertTrue(LDBHelper.createTable(context, LogBean.class) > 0);
        assertTrue(LDBHelper.getTableVision(context, LogBean.class) > 0);
        for (String type : new String[]{"1", "2", "1"}) {
            LogBean bean = new LogBean();
            bean.setType(type);
            bean.setTitle("title " + type);
            LDBHelper.create(context, LogBean.class, bean);
        }
        QueryBuilder<LogBean, ?> builder = LDBHelper.getQueryBuilder(context, LogBean.class);
        builder.where().eq("type", "1");
        List<LogBean> ones = LDBHelper.query(context, LogBean.class, builder.prepare());
        assertEquals(2, ones.size());
        // get(0) reads "title 1" whichever type-1 row comes first, since both of those beans share
        // that title.
        assertEquals("title 1", ones.get(0).getTitle());
        assertEquals(3, LDBHelper.getQueryBuilder(context, LogBean.class).countOf());

        LDBHelper.deleteAll(context, LogBean.class);
        assertTrue(LDBHelper.queryForAll(context, LogBean.class).isEmpty());
    }
}
