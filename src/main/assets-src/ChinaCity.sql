-- Source of src/main/assets/ChinaCity.db, the province and city list CityListActivity shows.
-- Rebuild: rm -f src/main/assets/ChinaCity.db && python3 -c "import sqlite3; c = sqlite3.connect('src/main/assets/ChinaCity.db'); c.executescript(open('src/main/assets-src/ChinaCity.sql', encoding='utf-8').read()); c.commit()"
-- CityListActivity lists china_provinces_code as groups and, under each, the distinct cities of
-- china_city_code whose province equals the group's name; a city named like its province is
-- left out. A municipality is therefore a province without the suffix whose one city carries it.

CREATE TABLE china_provinces_code (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE china_city_code (province TEXT, city TEXT);

INSERT INTO china_provinces_code (_id, name) VALUES (1, '北京');
INSERT INTO china_provinces_code (_id, name) VALUES (2, '上海');
INSERT INTO china_provinces_code (_id, name) VALUES (3, '广东省');
INSERT INTO china_provinces_code (_id, name) VALUES (4, '江西省');
INSERT INTO china_provinces_code (_id, name) VALUES (5, '浙江省');

INSERT INTO china_city_code (province, city) VALUES ('北京', '北京市');
INSERT INTO china_city_code (province, city) VALUES ('上海', '上海市');
INSERT INTO china_city_code (province, city) VALUES ('广东省', '广州市');
INSERT INTO china_city_code (province, city) VALUES ('广东省', '深圳市');
INSERT INTO china_city_code (province, city) VALUES ('江西省', '南昌市');
INSERT INTO china_city_code (province, city) VALUES ('江西省', '九江市');
INSERT INTO china_city_code (province, city) VALUES ('浙江省', '杭州市');
INSERT INTO china_city_code (province, city) VALUES ('浙江省', '宁波市');
