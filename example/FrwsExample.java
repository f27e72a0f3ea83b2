import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.FrwsApiForThirdPart;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;

import java.io.File;
import java.nio.file.Files;

/**
 * The FRWS SDK as a caller uses it: upload the file named on the command line, describe it,
 * download it and delete it. Its settings are the application.properties beside it, on the classpath.
 */
public class FrwsExample {

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);

        UploadParamObj uploadParam = new UploadParamObj();
        uploadParam.setOrgSysCode("ORG1");
        uploadParam.setOrgName("示例机构");
        uploadParam.setOperDxmc("示例用户");
        uploadParam.setOperDxbs("example");
        uploadParam.setBizId("EXAMPLE-" + System.currentTimeMillis());
        uploadParam.setBizType("example");
        FileInfoObj uploaded = FrwsApiForThirdPart.uploadByteFile(
                new ByteFileObj(file.getName(), Files.readAllBytes(file.toPath())), uploadParam);

        FileInfoObj described = FrwsApiForThirdPart.getFileInfoByFileId(uploaded.getId());
        System.out.println("uploaded:   " + JsonUtil.getJsonString(described));

        IByteFileObj downloaded = FrwsApiForThirdPart.downloadByteFileByFileId(uploaded.getId());
        System.out.println("downloaded: " + downloaded.getFileName() + ", " + downloaded.getBytes().length + " bytes");

        FrwsApiForThirdPart.deleteFileByFileId(uploaded.getId());
        System.out.println("deleted:    " + (FrwsApiForThirdPart.getFileInfoByBizId(uploadParam.getBizId()) == null));
    }
}
