/*
 * Fills an Excel template with record data through JXL and writes the result to a new file. For
 * each record not marked EXPORTTYPE "update", export2Excel inserts a row above a template row and
 * writes CDATA1, CDATA2, and so on across it in that row's formats. Records marked "update"
 * instead replace #{CDATAn} placeholders in the cells, header and footer. Records whose TABSEQ is
 * "2" go to a second block offset by startRow2 and startCol2. The template rows left over are
 * removed at the end.
 */
package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import jxl.CellView;
import jxl.HeaderFooter;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelUtil {
	
	public static int export2Excel(File modelFile,File targetFile,int startRow,int startCol,int startRow2,int startCol2,List<DBDYPO> oldlist,int minLine) throws Exception{
		Workbook rwb = Workbook.getWorkbook(modelFile);
		WritableWorkbook wwb = null;
		try {
		wwb = Workbook.createWorkbook(targetFile, rwb);
		WritableSheet ws = wwb.getSheet(0);
	    //居中打印
		ws.getSettings().setHorizontalCentre(true);
		ws.getSettings().setFitToPages(false);
		int cols = ws.getColumns(); 
		int currRow = 0; 
		int currCol = 0; 
		boolean isDelete = false;
		int totalTab = 0;
        int tab1LastRow = 0;
        // Rebuilds the list in this order: inserted records first, then blank padding, then update
        // records.
        List<DBDYPO> list = new ArrayList<DBDYPO>();
        for(int i=0;i<oldlist.size();i++){
        	DBDYPO po = oldlist.get(i);
        	if(!"update".equals(po.get("EXPORTTYPE"))){
        		list.add(po);
        	}
        }
        int initSize = list.size();
        // Pads with empty records up to minLine; for example, 3 records with minLine 5 add 2 blank
        // formatted rows.
        if(initSize<minLine){
        	for(int k=minLine;k>initSize;k--){
            	list.add(new DBDYPO());
            }
        }
        for(int i=0;i<oldlist.size();i++){
        	DBDYPO po = oldlist.get(i);
        	if("update".equals(po.get("EXPORTTYPE"))){
        		list.add(po);
        	}
        }
        if(list!=null&&list.size()>0){
        	int insertCount = 0;
        	for(int i=0;i<list.size();i++){
        		DBDYPO po = list.get(i);
        		String operType = po.get("EXPORTTYPE")==null?"":po.get("EXPORTTYPE").toString();
        		if(!"update".equals(operType)){
        			String tabSeq = po.get("TABSEQ")==null?"":po.get("TABSEQ").toString();
        			if("2".equals(tabSeq)){
        				totalTab++;
        				// Uses the absolute list index, so every earlier record also pushes
        				// second-block rows down.
        				currRow = startRow+startRow2+i; 
        			}else{
        				currRow = startRow+i;
        				tab1LastRow = currRow;
        			}
        			
            		// insertRow pushes the template row down to currRow+1, which is why the cell
            		// format is read from the row below.
            		ws.insertRow(currRow);
            		int curRowMaxHeight = 0;
            		for(int j=0;j<cols-startCol;j++){
            			if("2".equals(tabSeq)){
            				currCol=startCol2+j;
            			}else{
            				currCol=startCol+j;
            			}
						WritableCell wc = ws.getWritableCell(currCol, currRow+1);
						Label label = new Label(currCol,currRow,po.get("CDATA"+(j+1))==null?"":po.get("CDATA"+(j+1)).toString(),wc.getCellFormat());
						if(wc.getCellFormat()==null){
							WritableFont wfc2 = new WritableFont(WritableFont.ARIAL,  
            	                    11, WritableFont.NO_BOLD, false,  
            	                    UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
							WritableCellFormat contentFormat = new WritableCellFormat(wfc2);  
							contentFormat.setWrap(true);  
							label.setCellFormat(contentFormat);
						}
				        ws.addCell(label); 
				        // The returned height replaces the running value only when the text needs
				        // more than two lines.
				        curRowMaxHeight = getCellSize(ws,currCol,currRow,label.getString(),curRowMaxHeight);
				        
            		}
            		// A row is set to exactly 480 only when its computed height is below 480.
            		if(curRowMaxHeight<480){
            			jxl.CellView cv= new CellView();
        				cv.setSize(480);//设置行高  
        				ws.setRowView(currRow, cv);
            		}
            		insertCount++;
            		//末尾
        			if(i==list.size()-1){
        				isDelete = true;
            			ws.removeRow(currRow+1);
            		}
        		}else{
        			export2ExcelModel(wwb,po);
        		}
        	}
        	// When the list ends with update records, the template row under the last inserted row
        	// is removed here instead.
        	if(!isDelete){
        		if(insertCount>0){
        			ws.removeRow(currRow+1);
        		}
        	}
        	// When a second block was filled, the first block's template row below its last row is
        	// removed too.
        	if(totalTab>0){
        		ws.removeRow(tab1LastRow+1);
        	}
        }
        
        wwb.write();
		} finally {
			if (wwb != null) {
				wwb.close();
			}
			rwb.close();
		}
        // Returns 1 whenever no exception is thrown.
        return 1;
        
	}
	
	/**
	 * Estimates the wrapped height: column width/280 gives characters per line, and bytes/width+1
	 * gives the line count. More than two lines returns lines*240. For example, width 2800 gives
	 * 10 characters per line, and 25 bytes then give 3 lines and a height of 720.
	 */
	private static int getCellSize(WritableSheet ws,int currCol,int currRow,String contents,int oldMaxHeight){
		if(null==contents||contents.equals("")){
			return oldMaxHeight;
		}
		int rowHeight = 240;//默认一行高度20 因为这里设置的是20*12
		int colWidth = ws.getColumnView(currCol).getSize()/280;//单元格字符宽度
		if(colWidth==0){
			return oldMaxHeight;
		}
        int calHeight = strLength(contents)/colWidth+1; 
        if(calHeight>2){
        	return calHeight*rowHeight;
        } 
        return oldMaxHeight;
	}
	
	private static int strLength(String s){  
		// Counts bytes in the platform default charset, so a multi-byte character counts as
		// several widths.
		byte[] b = s.getBytes();
		return b.length;
	}

	private static int export2ExcelModel(WritableWorkbook wwb,DBDYPO po) throws Exception{
		WritableSheet ws = wwb.getSheet(0);
		int cols = ws.getColumns();  
		int rows = ws.getRows();
		for(int r=0;r<rows;r++){//row
			for(int c=0;c<cols;c++){//col
				WritableCell cell = ws.getWritableCell(c,r);
				String val = cell.getContents();
				// Only cells containing "#{CDATA" are rewritten, and the cast requires them to be
				// Label text cells.
				if(val!=null&&!"".equals(val)&&val.indexOf("#{CDATA")>-1){
					String newContent = replaceCellContent(val,po);
					Label lbl = (Label)cell;
					lbl.setString(newContent);
					lbl.setCellFormat(cell.getCellFormat());
				}
			}	
		}
		//替换页眉
		HeaderFooter head = ws.getSettings().getHeader();
		// The replaced header text, like the footer text below, is written back into the left
		// section only.
		String content = replaceCellContent(head.toString(),po);
		head.clear();
		head.getLeft().append(content);
		//替换页脚
		HeaderFooter hf = ws.getSettings().getFooter();
		String newContent = replaceCellContent(hf.toString(),po);
		hf.clear();
		hf.getLeft().append(newContent);
		return 1;
	}
	
	private static String replaceCellContent(String cellContent,DBDYPO po) throws Exception{
		// Matching the closing brace keeps #{CDATA1} from matching #{CDATA10}. quoteReplacement
		// keeps $ and \ literal, and a null value removes the placeholder.
		for(int i=1;i<=50;i++){
			if(cellContent.indexOf("#{CDATA"+i+"}")>-1){
            	if(po.get("CDATA"+i)!=null){
            		cellContent = cellContent.replaceAll("#\\{CDATA"+i+"\\}",Matcher.quoteReplacement(po.get("CDATA"+i).toString()));
            	}else{
            		cellContent = cellContent.replaceAll("#\\{CDATA"+i+"\\}","");
            	}
             }
		}
		return cellContent;
	}	
	
}
