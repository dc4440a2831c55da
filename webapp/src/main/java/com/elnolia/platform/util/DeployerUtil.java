/*
 * Mirrors a directory tree into a sibling "_tmp" copy and collects only new or changed files into
 * a sibling "_deploy" directory. deploy empties the deploy directory, then copyDir walks the
 * source recursively and calls copyFile for each visible file. copyFile compares modification
 * times against the tmp copy to decide whether to copy. The static counter and path list
 * accumulate across calls and are not reset by deploy.
 */
package com.elnolia.platform.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DeployerUtil {
	
	public static int count = 0;
	public static StringBuilder sb = new StringBuilder();

	public static void main(String[] args) throws Exception {
		deploy(args[0]);
	}

	/**
	 * 将basePath中新增或修改的文件同步到basePath_tmp，并另外复制到basePath_deploy
	 */
	public static void deploy(String basePath) throws Exception{
		String srcPath = basePath;
		String destPath = basePath+"_tmp";
		String addDir = basePath+"_deploy";
		File f = new File(addDir);
		// An existing deploy directory is emptied so that it holds only this run's changes.
		if(f.exists()){
			FileUtils.deleteDirectory(f);
			f.mkdir();
		}
		copyDir(srcPath,destPath,addDir);
		System.out.println("拷贝了"+count+"个文件");
		System.out.println(sb.toString());
		//隐藏临时目录
		String[] cmd = {"attrib", "+H", destPath};
		Runtime runtime = Runtime.getRuntime();
		runtime.exec(cmd);
	}
	
	public static void copyDir(String srcPath,String destPath,String addPath) throws Exception{
		File destDir = new File(destPath);
		if(!destDir.exists()){
			destDir.mkdir();
		}
		//获取源文件夹当前下的文件或目录
		File[] file = (new File(srcPath)).listFiles();
		for(int i = 0;i<file.length;i++){
			// Hidden files and hidden directories are skipped in both the copy and the recursion.
			if(file[i].isFile()&&!file[i].isHidden()){
				copyFile(srcPath+File.separator+file[i].getName(),destPath
						+File.separator+file[i].getName(),addPath+File.separator+file[i].getName());
			}
			if(file[i].isDirectory()&&!file[i].isHidden()){
				String sourceDir = srcPath+File.separator+file[i].getName();
				String targetDir = destPath+File.separator+file[i].getName();
				String addDirs = addPath+File.separator+file[i].getName();
				copyDir(sourceDir,targetDir,addDirs);
			}
		}
	}
	
	/**
	 * 目标文件不存在或修改时间不同时，复制到目标文件和新增目录
	 */
	public static void copyFile(String srcFilePath,String destFilePath,String addDir) throws IOException{
		File srcFile = new File(srcFilePath);
		File destFile = new File(destFilePath);
		File addFile = new File(addDir);
		if(destFile.exists()){
			// FileUtils.copyFile keeps the source's modification date, so a file copied on an
			// earlier run matches here and is skipped.
			if(destFile.lastModified()==srcFile.lastModified()){
				return;
			}else{
				count++;
				sb.append(srcFile.getPath()).append("\r\n");
				FileUtils.copyFile(srcFile, destFile);
				File f = new File(addFile.getPath().substring(0,addFile.getPath().lastIndexOf(File.separator)));
				if(!f.exists()){
					f.mkdir();
				}
				FileUtils.copyFile(srcFile, addFile);
			}
		}else{
			count++;
			sb.append(srcFile.getPath()).append("\r\n");
			FileUtils.copyFile(srcFile, destFile);
			FileUtils.copyFile(srcFile, addFile);
		}
	}
	
}
