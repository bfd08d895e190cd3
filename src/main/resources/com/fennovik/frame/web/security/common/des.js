/*
 * des.js：DES 加密（ECB 模式，PKCS#5 填充）。
 * encrypt(text, key)：text 与 key 取 UTF-8 字节，key 取前 8 字节（不足补 0），返回大写十六进制密文。
 */
var DES_IP = [58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6,
	64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
	61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7];
var DES_P = [16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32, 27, 3, 9,
	19, 13, 30, 6, 22, 11, 4, 25];
var DES_PC1 = [57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 27, 19, 11, 3,
	60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37,
	29, 21, 13, 5, 28, 20, 12, 4];
var DES_PC2 = [14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
	41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32];
var DES_SHIFTS = [1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1];
var DES_S = [
	[14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
	 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13],
	[15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
	 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9],
	[10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
	 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12],
	[7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
	 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14],
	[2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
	 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3],
	[12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
	 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13],
	[4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
	 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12],
	[13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
	 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11]];

/* 表中位置从 1 起 */
function desPermute(bits, table) {
	var out = [];
	for (var i = 0; i < table.length; i++) {
		out.push(bits[table[i] - 1]);
	}
	return out;
}

function desUtf8(text) {
	var s = unescape(encodeURIComponent(text)), bytes = [];
	for (var i = 0; i < s.length; i++) {
		bytes.push(s.charCodeAt(i));
	}
	return bytes;
}

function desBits(bytes, from) {
	var bits = [];
	for (var i = 0; i < 64; i++) {
		bits.push((bytes[from + (i >> 3)] >> (7 - (i & 7))) & 1);
	}
	return bits;
}

/* 16 个 48 位子密钥 */
function desSubKeys(keyBytes) {
	var cd = desPermute(desBits(keyBytes, 0), DES_PC1), c = cd.slice(0, 28), d = cd.slice(28), keys = [];
	for (var round = 0; round < 16; round++) {
		for (var n = 0; n < DES_SHIFTS[round]; n++) {
			c.push(c.shift());
			d.push(d.shift());
		}
		keys.push(desPermute(c.concat(d), DES_PC2));
	}
	return keys;
}

/* 轮函数：扩展、与子密钥异或、S 盒、P 置换 */
function desF(r, key) {
	var out = [];
	for (var box = 0; box < 8; box++) {
		var six = [];
		for (var j = 0; j < 6; j++) {
			six.push(r[(box * 4 + j + 31) % 32] ^ key[box * 6 + j]);
		}
		var v = DES_S[box][(six[0] * 2 + six[5]) * 16 + six[1] * 8 + six[2] * 4 + six[3] * 2 + six[4]];
		out.push((v >> 3) & 1, (v >> 2) & 1, (v >> 1) & 1, v & 1);
	}
	return desPermute(out, DES_P);
}

function desBlock(bits, keys) {
	var lr = desPermute(bits, DES_IP), l = lr.slice(0, 32), r = lr.slice(32);
	for (var round = 0; round < 16; round++) {
		var f = desF(r, keys[round]), next = [];
		for (var i = 0; i < 32; i++) {
			next.push(l[i] ^ f[i]);
		}
		l = r;
		r = next;
	}
	var pre = r.concat(l), out = [];
	for (var k = 0; k < 64; k++) {
		out[DES_IP[k] - 1] = pre[k];
	}
	return out;
}

function encrypt(text, key) {
	var keyBytes = desUtf8(key).slice(0, 8), data = desUtf8(text), pad = 8 - data.length % 8, hex = "";
	while (keyBytes.length < 8) {
		keyBytes.push(0);
	}
	for (var p = 0; p < pad; p++) {
		data.push(pad);
	}
	var keys = desSubKeys(keyBytes);
	for (var from = 0; from < data.length; from += 8) {
		var bits = desBlock(desBits(data, from), keys);
		for (var b = 0; b < 64; b += 4) {
			hex += "0123456789ABCDEF".charAt(bits[b] * 8 + bits[b + 1] * 4 + bits[b + 2] * 2 + bits[b + 3]);
		}
	}
	return hex;
}
