/*
 * Holds one agreement record (agreement id, version, site code) and carries it between processes
 * as a Parcelable and to and from XML. Writing emits one AgrVer element per record, with ver, id
 * and siteC children. Parsing goes field by field: the caller walks the XML and passes each child
 * tag name to parseAgreementField for the record being filled.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.core.util.XmlElementWriter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AgreementVersion implements Parcelable
{
    String version;
    
    String site;
    
    String agreementId;
    
    /**
     * Rebuilds instances from a Parcel, so its reads must match the order writeToParcel uses.
     */
    public static final Parcelable.Creator CREATOR = new AgreementVersionCreator();
    
    public static final String TAG_DT = "dt";
    
    public static final String TAG_SITE = "siteC";
    
    public static final String TAG_VER = "ver";
    
    public static final String TAG_ID = "id";
    
    public static final String TAG_AGRVER = "AgrVer";
    
    public String getAgreementId()
    {
        return this.agreementId;
    }
    
    public void setAgreementId(String agreementId)
    {
        this.agreementId = agreementId;
    }
    
    public String getSite()
    {
        return this.site;
    }
    
    public void setSite(String site)
    {
        this.site = site;
    }
    
    public String getVersion()
    {
        return this.version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public int describeContents()
    {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel values carry no names, so a reader must take these three strings in exactly this
        // order: id, version, site.
        dest.writeString(this.agreementId);
        dest.writeString(this.version);
        dest.writeString(this.site);
    }
    
    public String toString()
    {
        // For example, id 3, version 2.0 and site 1 give [3,2.0,1]; a null field prints as null.
        return "[" + this.agreementId + "," + this.version + "," + this.site + "]";
    }

    public static void writeAgreementVersions(XmlSerializer serializer, AgreementVersion[] agreementVersions) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // A null serializer or an empty array writes nothing at all, not even an empty element.
        if ((null == serializer) || (null == agreementVersions) || (0 == agreementVersions.length))
        {
            return;
        }
        for (AgreementVersion ver : agreementVersions)
        {
            serializer.startTag(null, "AgrVer");
            XmlElementWriter.writeElement(serializer, "ver", ver.getVersion());
            // String.valueOf turns a null id into the text null, while a null version or site goes
            // to XmlElementWriter unchanged.
            XmlElementWriter.writeElement(serializer, "id", String.valueOf(ver.getAgreementId()));
            XmlElementWriter.writeElement(serializer, "siteC", ver.getSite());
            serializer.endTag(null, "AgrVer");
        }
    }

    public static void parseAgreementField(XmlPullParser parser, AgreementVersion version, String name) throws XmlPullParserException, IOException
    {
        if ((null == parser) || (null == version) || (null == name))
        {
            return;
        }
        // The parser must sit on the start tag named by name; nextText reads its text and leaves
        // the parser on the end tag. Other names are ignored and the parser does not move.
        if ("id".equals(name))
        {
            version.setAgreementId(parser.nextText());
        }
        else if ("siteC".equals(name))
        {
            version.setSite(parser.nextText());
        }
        else if ("ver".equals(name))
        {
            version.setVersion(parser.nextText());
        }
    }
}
