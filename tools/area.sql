-- Builds src/main/res/raw/area.db, the area table the app copies on first use (db/AreaDbHelper).
-- Rebuild: rm -f src/main/res/raw/area.db && sqlite3 src/main/res/raw/area.db < tools/area.sql
-- reid: parent id, 0 for provinces and municipalities.
-- atype: 1 province, 2 municipality (id < 31, no child rows), 3 city.
-- City ids are the province id times 10 plus an index (广州市 = 501, the app's default area).
CREATE TABLE tb_area(id INTEGER PRIMARY KEY, reid INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL, atype INTEGER NOT NULL DEFAULT 1);
BEGIN;
INSERT INTO tb_area(id, reid, name, atype) VALUES (1, 0, '北京市', 2);
INSERT INTO tb_area(id, reid, name, atype) VALUES (2, 0, '上海市', 2);
INSERT INTO tb_area(id, reid, name, atype) VALUES (3, 0, '天津市', 2);
INSERT INTO tb_area(id, reid, name, atype) VALUES (4, 0, '重庆市', 2);
INSERT INTO tb_area(id, reid, name, atype) VALUES (32, 0, '江苏省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (33, 0, '浙江省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (35, 0, '福建省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (42, 0, '湖北省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (50, 0, '广东省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (51, 0, '四川省', 1);
INSERT INTO tb_area(id, reid, name, atype) VALUES (321, 32, '南京市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (322, 32, '苏州市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (323, 32, '无锡市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (331, 33, '杭州市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (332, 33, '宁波市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (333, 33, '温州市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (351, 35, '福州市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (352, 35, '厦门市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (421, 42, '武汉市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (422, 42, '宜昌市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (501, 50, '广州市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (502, 50, '深圳市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (503, 50, '东莞市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (504, 50, '佛山市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (511, 51, '成都市', 3);
INSERT INTO tb_area(id, reid, name, atype) VALUES (512, 51, '绵阳市', 3);
COMMIT;
PRAGMA user_version=2;
