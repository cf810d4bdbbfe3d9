/*
 * Posts JSON requests to /demo through MockMvc and checks each response's spoken text and
 * session-end flag. The tests treat the Redis key input_count as the greeting counter, so calls
 * inside one test depend on earlier ones. Each test deletes the key first so counting restarts at
 * 1.
 */
package com.example.demo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class DemoControllerTest {
	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@BeforeEach
	void resetCount() {
		// Without this, a count left by an earlier test or run would shift every expected greeting
		// number.
		stringRedisTemplate.delete("input_count");
	}

	/**
	 * Only status 200 is accepted, so malformed requests must still answer 200 and carry the error
	 * in the body text.
	 */
	private void expect(String request, String text, boolean end) throws Exception {
		mockMvc.perform(post("/demo").contentType(MediaType.APPLICATION_JSON).content(request))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.response.speak.text").value(text))
				.andExpect(jsonPath("$.shouldEndSession").value(end));
	}

	private String say(String type, String input) {
		// Values are inserted unescaped, so inputs must not contain quotes or backslashes.
		return "{\"request\":{\"type\":\"" + type + "\",\"inputs\":[{\"input\":\"" + input + "\"}]}}";
	}

	@Test
	void wakeUp() throws Exception {
		expect("{\"request\":{\"type\":\"start\"}}", "已唤醒", false);
	}

	@Test
	void greetingsAreCounted() throws Exception {
		expect(say("text", "helloworld"), "这是第1次helloworld", false);
		expect(say("text", "你好世界"), "这是第2次helloworld", false);
		expect(say("text", "世界你好"), "这是第3次helloworld", false);
	}

	@Test
	void endResetsCount() throws Exception {
		expect(say("text", "helloworld"), "这是第1次helloworld", false);
		// Ending is checked three ways: an end phrase sent as text, type end without inputs, and
		// type end with another input; each restarts the count.
		expect(say("text", "再见"), "结束对话", true);
		expect(say("text", "helloworld"), "这是第1次helloworld", false);
		expect("{\"request\":{\"type\":\"end\"}}", "结束对话", true);
		expect(say("text", "helloworld"), "这是第1次helloworld", false);
		expect(say("end", "好的"), "结束对话", true);
	}

	@Test
	void otherInput() throws Exception {
		expect(say("text", "天气"), "我听不懂你在说什么", false);
	}

	@Test
	void badRequestsGetError() throws Exception {
		// Cases: an empty inputs array, missing inputs, and a missing type.
		expect("{\"request\":{\"type\":\"text\",\"inputs\":[]}}", "error", true);
		expect("{\"request\":{\"type\":\"text\"}}", "error", true);
		expect("{\"request\":{\"inputs\":[{\"input\":\"helloworld\"}]}}", "error", true);
	}
}
