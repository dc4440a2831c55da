/*
 * Sorts a list of DBDYPO records in place by one field, comparing its values as Integer, Double,
 * Float, Date or String according to a given class. sortList builds a comparator that puts nulls
 * first and hands each non-null pair to one typed helper, which flips its sign for "desc".
 * Collections.sort is stable, so pairs that compare as 0 (equal values, an unrecognised type or an
 * unrecognised direction) keep their original relative order.
 */
package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 比较dyPo中排序字段的值,按照传递的排序方式排序
 */
public final class ComparatorUtil {

	/**
	 * 
	 * @param list 需要排序的集合
	 * @param sortedFieldName 参与排序的属性
	 * @param direct 排序方向 取值：asc 升序,desc 降序
	 * @param sortedFieldType 参与排序的属性类型 取值：java自带的类型
	 * @return
	 */
	public static final List<DBDYPO> sortList(List<DBDYPO> list,final String sortedFieldName,final String direct,final Class sortedFieldType) {
		// This is a raw Comparator, so every element is cast to DBDYPO.
		Comparator comp = new Comparator() {
	        @Override
	        public int compare(Object o1, Object o2){
	             DBDYPO p1 = (DBDYPO)o1;
	             DBDYPO p2 = (DBDYPO)o2;
	             Object object1 = p1.get(sortedFieldName);
	             Object object2 = p2.get(sortedFieldName);
	             // The direction is not applied here, so a null still comes before every value in
	             // desc. Two nulls compare equal.
	             if(object1==null||object2==null){ //空值排在最前
	            	 return object1==object2?0:(object1==null?-1:1);
	             }
		         // The dispatch matches exact class names, so only these five classes are
		         // recognised. A subclass or any other type yields 0 and leaves the order
		         // untouched.
		         if(sortedFieldType.getName().equals("java.lang.Integer")){
		        	 return compareInteger(object1,object2,direct);
		         }else if(sortedFieldType.getName().equals("java.lang.Double")){
		        	 return compareDouble(object1,object2,direct);
		         }else if(sortedFieldType.getName().equals("java.lang.Float")){
		        	 return compareFloat(object1,object2,direct);
		         }else if(sortedFieldType.getName().equals("java.util.Date")){
		        	 return compareDate(object1,object2,direct);
		         }else if(sortedFieldType.getName().equals("java.lang.String")){
		        	 return compareString(object1,object2,direct);
		         }else{
		        	 return 0;
		         }
	             
	        }
	   };
	   // The caller's list is sorted in place, and that same list is returned.
	   Collections.sort(list, comp);
	   return list;
	}
	
	/**
	 * Compares toString() text, so numbers stored as text sort lexically: in asc, "10" comes
	 * before "9". The direction is matched ignoring case, and any other value gives 0.
	 */
	private static final int compareString(Object object1, Object object2,String direct){
		if(object1==null||object2==null){
			return 0;
		}
		if(direct.equalsIgnoreCase("asc")){
			if(object1.toString().compareTo(object2.toString())<0){
				return -1;
			}else if(object1.toString().compareTo(object2.toString())==0){
				return 0;
			}else{
				return 1;
			}
		}else if(direct.equalsIgnoreCase("desc")){
			if(object1.toString().compareTo(object2.toString())<0){
				return 1;
			}else if(object1.toString().compareTo(object2.toString())==0){
				return 0;
			}else{
				return -1;
			}
		}else{
			return 0;
		}	}
	
	/**
	 * Compares epoch milliseconds from getTime(). In asc, a later first date returns 1; desc
	 * reverses that.
	 */
	private static final int compareDate(Object object1, Object object2,String direct){
		Date date1 = null;
		Date date2 = null;
		if(object1 instanceof Date){
		    date1 = (Date)object1;
		}
		if(object2 instanceof Date){
			date2 = (Date)object2;
		}
		
		if(direct.equalsIgnoreCase("desc")){
			if(date1.getTime()>date2.getTime()){
				return -1;
			}else if(date1.getTime()==date2.getTime()){
				return 0;
			}else{
				return 1;
			}
		}else if(direct.equalsIgnoreCase("asc")){
			if(date1.getTime()>date2.getTime()){
				return 1;
			}else if(date1.getTime()==date2.getTime()){
				return 0;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Parses each value's toString() as an Integer, so a numeric String works too. Text that does
	 * not parse throws NumberFormatException out of the sort. For example, with desc and values 3
	 * and 2, 3 > 2 returns -1, so 3 is placed first.
	 */
	private static final int compareInteger(Object object1, Object object2,String direct){
		if(direct.equalsIgnoreCase("desc")){
			if(Integer.valueOf(object1.toString())>Integer.valueOf(object2.toString())){
				return -1;
			}else if(Integer.valueOf(object1.toString()).intValue()==Integer.valueOf(object2.toString()).intValue()){
				return 0;
			}else{
				return 1;
			}
		}else if(direct.equalsIgnoreCase("asc")){
			if(Integer.valueOf(object1.toString())>Integer.valueOf(object2.toString())){
				return 1;
			}else if(Integer.valueOf(object1.toString()).intValue()==Integer.valueOf(object2.toString()).intValue()){
				return 0;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Uses the same scheme as compareInteger but parses the text as Double, so an Integer value 5
	 * compares as 5.0.
	 */
	private static final int compareDouble(Object object1, Object object2,String direct){
		if(direct.equalsIgnoreCase("desc")){
			if(Double.valueOf(object1.toString())>Double.valueOf(object2.toString())){
				return -1;
			}else if(Double.valueOf(object1.toString()).doubleValue()==Double.valueOf(object2.toString()).doubleValue()){
				return 0;
			}else{
				return 1;
			}
		}else if(direct.equalsIgnoreCase("asc")){
			if(Double.valueOf(object1.toString())>Double.valueOf(object2.toString())){
				return 1;
			}else if(Double.valueOf(object1.toString()).doubleValue()==Double.valueOf(object2.toString()).doubleValue()){
				return 0;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Parses values as Float, so texts that differ beyond float precision, such as "0.1" and
	 * "0.1000000001", compare as equal.
	 */
	private static final int compareFloat(Object object1, Object object2,String direct){
		if(direct.equalsIgnoreCase("desc")){
			if(Float.valueOf(object1.toString())>Float.valueOf(object2.toString())){
				return -1;
			}else if(Float.valueOf(object1.toString()).floatValue()==Float.valueOf(object2.toString()).floatValue()){
				return 0;
			}else{
				return 1;
			}
		}else if(direct.equalsIgnoreCase("asc")){
			if(Float.valueOf(object1.toString())>Float.valueOf(object2.toString())){
				return 1;
			}else if(Float.valueOf(object1.toString()).floatValue()==Float.valueOf(object2.toString()).floatValue()){
				return 0;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}

	/**
	 * Demo: VISIT_TIME values 2, 1, 3, 3 sorted desc print 3, 3, 2, 1. The two 3s keep insertion
	 * order (p2, then p3) because the sort is stable.
	 */
	public static void main(String[] args){
		List<DBDYPO> list = new ArrayList<DBDYPO>();
		DBDYPO p = new DBDYPO();
		p.set("VISIT_TIME", 2);
		p.set("NAME", "2014-8-10");
		list.add(p);
		DBDYPO p1 = new DBDYPO();
		p1.set("NAME", "2014-8-13");
		
		p1.set("VISIT_TIME", 1);
		list.add(p1);
		DBDYPO p2 = new DBDYPO();
		p2.set("VISIT_TIME", 3);
		p2.set("NAME", "2014-8-05");
		list.add(p2);
		DBDYPO p3 = new DBDYPO();
		p3.set("NAME", "2014-8-15");
		p3.set("VISIT_TIME", 3);
		list.add(p3);
		List<DBDYPO> list2 = ComparatorUtil.sortList(list, "VISIT_TIME", "desc", Integer.class);
		for(int i=0;i<list2.size();i++){
			DBDYPO pp = list2.get(i);
			System.out.println(pp.get("VISIT_TIME"));
		}
		
	}
}
