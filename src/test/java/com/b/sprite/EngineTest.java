package com.b.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private EngineTestActivity start()
	{
		EngineTestActivity activity = Robolectric.buildActivity(EngineTestActivity.class).setup().get();
		return activity.startSurface(activity.gl10);
	}

	@Test
	public void xmlSaveReadsBack()
	{
		start();
		assertNull(Animation2.loadXml("missing.bin"));
		XmlWriter writer = Animation2.createXmlWriter("Config");
		Animation2.addAttribute(writer, "noSound", "true");
		Animation2.addAttribute(writer, "level", "7");
		Animation2.saveFile(writer, "config.bin", "Config");
		XmlDocument doc = Animation2.loadXml("config.bin");
		assertEquals("Config", Animation2.getRootElement(doc).getTagName());
		assertEquals(true, Animation2.getBoolAttr(Animation2.getRootElement(doc), "noSound"));
		assertEquals(7, Animation2.getIntAttr(Animation2.getRootElement(doc), "level"));
	}
}
