/*
 * Renders the HTML pager bar for a JdbcPage or ListPage as one string. Either constructor stores
 * the pager and four JavaScript handler strings that are used for the first, previous, next and
 * last links. getPageString reads the pager's counters to decide which links are live and whether
 * to add a page-size selector.
 */
package com.elnolia.platform.common;

import com.xmzy.frameext.simpledb.page.JdbcPage;
import com.xmzy.frameext.simpledb.page.ListPage;
import com.xmzy.frameext.simpledb.page.Page;

public class PageString {
	String fun1Name = null;
	String fun2Name = null;
	String fun3Name = null;
	String fun4Name = null;
	/**
	 * Both constructors store their pager here as a Page, so the rendering code works the same for
	 * JDBC and list paging.
	 */
	Page pager = null;
	
	public PageString(String fun1Name,String fun2Name,String fun3Name,String fun4Name,JdbcPage pager)
	{
		this.fun1Name=fun1Name;
		this.fun2Name=fun2Name;
		this.fun3Name=fun3Name;
		this.fun4Name=fun4Name;
		this.pager=pager;
	}
	
	public PageString(String fun1Name,String fun2Name,String fun3Name,String fun4Name,ListPage listPager)
	{
		this.fun1Name=fun1Name;
		this.fun2Name=fun2Name;
		this.fun3Name=fun3Name;
		this.fun4Name=fun4Name;
		this.pager=listPager;
	}
	//分页默认不显示页面数
	public String getPageString()
	{
		// The no-argument form leaves out the page-size selector.
		return getPageString(false);
	}
	public String getPageString(boolean isShowPageSize){
		StringBuffer buffer = new StringBuffer("<table cellspacing='0' align='right'><tr><td><div class='splitpagebox'>");
        // A null pager, or one with no elements, produces only the empty wrapper table with no
        // counts or links.
        if(pager!=null && pager.getTotalNumberOfElements()>0){
            buffer.append("<span class='splitpagebox_text'>\ufffd\ufffd\u02be"+pager.getThisPageFirstElementNumber()+" - "+pager.getThisPageLastElementNumber()+"&nbsp;&nbsp;\ufffd\ufffd"+pager.getTotalNumberOfElements()+"\ufffd\ufffd&nbsp;</span>");
            // The first and previous links are live only past page 1; on page 1 they become
            // non-clickable "_nolink" spans. For example, page 3 of 5 gets all four live links.
            if(pager.getThisPageNumber()>1){
            	// The handler strings go in unquoted after onclick=, so a handler containing
            	// spaces must bring its own quotes.
            	buffer.append("<span class='splitpagebox_top1'><a href=\"#1\"  onclick=" + fun1Name + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</a></span>" +
                    		  "<span>&nbsp;</span><span class='splitpagebox_pre1'><a href=\"#1\" id='_preHref' onClick=" + fun2Name + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</a></span>");
            }else{
            	buffer.append("<span class='splitpagebox_top1_nolink'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span><span>&nbsp;</span><span class='splitpagebox_pre1_nolink'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>");
            }
            // The page box shows the current page and calls a page-level gotoPage() on change or
            // on Enter (keyCode 13), followed by "/" and the last page number.
            buffer.append("<span class='splitpagebox_line'>&nbsp;</span><span><input type=\"text\"  size=\"4\" name=\"go_to\" id=\"go_to\" value=\""+pager.getThisPageNumber()+"\" onchange='gotoPage();' onkeydown='if(event.keyCode==13)gotoPage();'/></span><span class='splitpagebox_text'>/"+pager.getLastPageNumber()+"</span><span class='splitpagebox_line'>&nbsp;</span><span>&nbsp;</span>");
            // The next and last links are live only before the last page, so a single-page result
            // shows all four arrows disabled.
            if(pager.getThisPageNumber()<pager.getLastPageNumber()){
            	buffer.append("<span class='splitpagebox_next1'><a href=\"#1\"  onclick=" + fun3Name + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</a></span>" +
  		  				      "<span class='splitpagebox_bottom1'><a href=\"#1\" id='_preHref' onClick=" + fun4Name + ">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</a></span>");
		    }else{
		    	buffer.append("<span class='splitpagebox_next1_nolink'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span><span class='splitpagebox_bottom1_nolink'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>");
    		}
            // The selector is added only when requested and the page size is not 9999. A size
            // other than 5, 10, 20, 50 or 100 marks no option as selected.
            if(isShowPageSize&&pager.getPageSize()!=9999){
            	buffer.append("<span>&nbsp;<select name='PageSize' onchange='gotoPage();'><option value='5'" 
            			+ (pager.getPageSize() == 5 ? " selected" : "")+ ">5</option>"
                        + "<option value='10'"+(pager.getPageSize() == 10 ? " selected" : "") +">10</option>"
                        + "<option value='20'"+(pager.getPageSize() == 20 ? " selected" : "")+">20</option>"
                        + "<option value='50'"+(pager.getPageSize() == 50 ? " selected" : "")+">50</option>"
                        + "<option value='100'"+(pager.getPageSize() == 100 ? " selected" : "")+">100</option>" 
                        + "</select></span>");
            }
            
           
        }
        buffer.append("</div></td></tr></table>");        
		return buffer.toString();    
       }
}
