/*
 * Immutable description of one file to upload: name, path, MD5 value and a count, fixed at
 * construction; path has no getter and is read through its field.
 */
package upload.dftp;

public class UploadFileInfo
{
    public final String name;
    public final String path;
    public final String md5;
    public final int count;
    
    public UploadFileInfo(int fileCount, String filePath, String fileName, String md5value)
    {
        this.count = fileCount;
        this.path = filePath;
        this.name = fileName;
        this.md5 = md5value;
    }
    
    public int getCount() {
		return count;
	}

	public String getName()
    {
        return name;
    }
    
    public String getMd5()
    {
        return md5;
    }
}
