package tw.soldevel.andgp.ttdbl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part: runs the calls file named by -Dcalls, one call a line, tab-separated. A field
 * of SdkManager is set to the next word (SetStatic); any other name calls that method of
 * AvosCloudManager with the rest of the line (CallStatic).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] words = line.split("\t");
			Object[] args = Arrays.copyOfRange(words, 1, words.length);
			try {
				SdkManager.class.getField(words[0]).set(null, args[0]);
			} catch (NoSuchFieldException e) {
				for (Method method : AvosCloudManager.class.getMethods())
					if (method.getName().equals(words[0]))
						method.invoke(null, args);
			}
		}
	}
}
