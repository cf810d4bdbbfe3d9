/*
 * Answers a voice-skill style webhook. Each JSON POST is read for request.type and the first entry
 * of request.inputs, and the reply is made by filling a speak text and a shouldEndSession flag
 * into one template. A Redis counter shared across requests counts greeting phrases and is cleared
 * when the conversation ends. Any failure gives the preset error reply, which ends the session.
 */
package com.example.demo.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {
	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	@RequestMapping(value = "/demo", method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	public JSONObject demo(@RequestBody JSONObject jsonObject) {

		// 获取输入次数的键值
		String redisKey = "input_count";
		// 请求应答的模板
		String res = "{'version': '1.0','response': {'speak': {'type': 'text','text': '%s','ssml': 'SSML markup text string to speak'}},'shouldEndSession': %b}";
		// 默认错误返回
		JSONObject response = JSONObject.parseObject(String.format(res, "error", true));
		try {
			JSONObject request = jsonObject.getJSONObject("request");
			// A missing "type" throws a NullPointerException here, so the caller gets the error
			// reply.
			String type = request.get("type").toString();
			// 唤醒事件，设置结束会话为false
			if (type.equals("start")) {
				res = String.format(res, "已唤醒", false);
				response = JSONObject.parseObject(res);
			} else {
				JSONArray slots = request.getJSONArray("inputs");
				// Only the first slot is read. An empty or missing "inputs" array also falls back
				// to the error response, except on an "end" event, which still ends the session.
				String input = type.equals("end") && (slots == null || slots.isEmpty()) ? "" : slots.getJSONObject(0).get("input").toString();
				// 正常回复
				if (input.equals("helloworld") || input.equals("你好世界") || input.equals("世界你好")) {
					// 计数加一后读取当前次数
					Integer count = stringRedisTemplate.opsForValue().increment(redisKey, 1L).intValue();
					// The count comes from Redis INCR, which treats an absent key as 0, so the
					// first greeting says 第1次 and the third says 第3次.
					res = String.format(res, String.format("这是第%d次helloworld", count), false);
					response = JSONObject.parseObject(res);
				}
				// 结束对话
				else if (input.equals("再见") || type.equals("end")) {
					res = String.format(res, "结束对话", true);
					// Deleting the key makes the next greeting start again at 1.
					stringRedisTemplate.delete(redisKey);
					response = JSONObject.parseObject(res);
				}
				// 异常回复
				else {
					res = String.format(res, "我听不懂你在说什么", false);
					response = JSONObject.parseObject(res);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception thrown  :" + e);
		} finally {
			// Because the return is in finally, the caller always gets a reply; an exception only
			// decides which one.
			return response;
		}
	}
}
